/*
 * Carries the callbacks and arguments for one dialog button. params is handed to resultAction as
 * it is, null included.
 */
package com.jalbevex.martingale;

/**
 * What a ConfirmDialog button runs: action first, then resultAction with params.
 */
public class DialogOptions {
    public DialogAction action;
    public ResultAction resultAction;
    public AppUtils.ParamList<Object> params;

    public interface DialogAction {
        void onEvent();
    }

    public interface ResultAction {
        void onEvent(AppUtils.ParamList<Object> params);
    }
}
