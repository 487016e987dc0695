/*
 * Hosts the app's single screen. On creation it registers itself with the shared AppContext and
 * initializes it, then either builds the game view at once or first shows a terms dialog when no
 * agreement flag file exists in the data directory. Accepting the terms either writes that flag
 * and builds the view, or, when permissions were passed in, shows a permission notice whose result
 * requests them with code 1; the permission callback then builds the view. Lifecycle callbacks
 * pause and resume the game view's rendering and the optional overlay, and the back key closes an
 * open result popup before offering a quit confirmation.
 */
package com.jalbevex.martingale;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

public class MainActivity extends Activity {
	
	/**
	 * Self reference used by the dialog callbacks so they reach the activity from inside anonymous
	 * classes.
	 */
	public MainActivity hostActivity;
	/**
	 * Shared singleton whose host is set and init called in onCreate before initMainView reads its
	 * dataDir and writes its soundEnabled.
	 */
	AppContext appContext;
	/**
	 * Fetched lazily by the first keyboard helper that runs and reused afterwards.
	 */
	InputMethodManager inputMethodManager;
	/**
	 * While true, initMainView leaves deviceModel and renderOptimization untouched, and
	 * showOverlay passes false as the overlay's third argument.
	 */
	public boolean skipDeviceCheck = true;
	/**
	 * Copied into appContext.soundEnabled each time initMainView runs.
	 */
	public boolean soundEnabled = true;
	/**
	 * Created at most once by showOverlay and null until then, which is why every lifecycle
	 * callback checks it first.
	 */
	public OverlayView overlay;
	public RelativeLayout mainLayout;
	/**
	 * Null until initMainView runs, and set back to null by exitApp after release.
	 */
	public MartingaleView mainView; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any startup exception is only printed, so the activity can end up with no content view.
		try{
		    super.onCreate(savedInstanceState);
		    appContext = AppContext.getInstance();
		    appContext.host = this;
		    hostActivity = this;
		    appContext.init();
		    // The flag file alone decides whether the terms appear; both arguments are null here,
		    // so the built-in terms text is used and accepting goes straight to the game view.
		    if(AppUtils.fileExists(appContext.dataDir+"agreed.dat")){
		    	initMainView();
		    }else{
		    	showAgreement(null,null);
		    }
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Reached from onCreate, from terms acceptance and from a permission result with code 1; each
	 * call inflates the layout again and adds a new MartingaleView before starting it.
	 */
	private void initMainView(){
		try{
	        setContentView(R.layout.activity_main);
	        mainLayout=findViewById(R.id.mainlayout);
	        appContext.soundEnabled = soundEnabled;
	        // The device lookup only runs when skipDeviceCheck is false, and a null model is
	        // stored as a fixed placeholder so later string comparisons never see null.
	        if(skipDeviceCheck==false) {
				appContext.deviceModel = AppUtils.getDeviceModel();
				if (appContext.deviceModel != null) { 
					// these models run with render optimization turned off
					if (appContext.deviceModel.equals("Samsung SM-G935S")||appContext.deviceModel.equals("Samsung SM-N950N")||appContext.deviceModel.equals("Samsung SM-G950N")) {
						AppUtils.renderOptimization = false;
					}
				} else {
					appContext.deviceModel = "NullDevice";
				}
			}
			// The view is attached to the layout before startGame runs.
			mainView = new MartingaleView(this, this);
			mainLayout.addView(mainView);
			mainView.startGame();	
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void showOverlay(){
		try{
			// Repeated calls keep the first overlay, which starts fully transparent before show is
			// called.
			if(overlay == null){
				overlay = new OverlayView(this, mainLayout, skipDeviceCheck==false);
				overlay.setAlpha(0.0f);
				overlay.show();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Runtime permission results only exist from API 23; on older releases nothing here runs,
		// including the initMainView call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (grantResults.length > 0) {
				// The loop stops at the first denied entry. A dialog offering this app's system
				// settings page appears only when the user has also chosen not to be asked again
				// (rationale false) and the request used code 3.
				for (int i = 0; i < grantResults.length; i++) {
					if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
						boolean showRationale = shouldShowRequestPermissionRationale(permissions[i]);
						if (!showRationale) {
							if(requestCode == 3){
								final ConfirmDialog dialog = new ConfirmDialog(hostActivity);
								dialog.options = new DialogOptions();
								dialog.options.action = new DialogOptions.DialogAction() {
									@Override
									public void onEvent() {
										Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
												.setData(Uri.parse("package:" + hostActivity.getPackageName()));
										hostActivity.startActivity(intent);
									}
								};
								dialog.showDialog(true, 0, "권한 설정", "이 기능을 사용하려면 \"저장\" 권한이 필요합니다.\n다음에 나오는 앱 설정 화면에서 \"권한\"으로 들어간 후 \"저장\" 권한을 허용해 주세요.\n(You need the \"storage\" permission to use this feature.\nIn the app settings screen that follows, go to \"Permissions\" and allow \"storage\" permission.)", "다음(next)", "취소(cancel)");
							}
						}
						break;
					}
				}
				// Code 1 comes from showAccessPermissionNotice. The game view is built whether
				// storage was granted or denied, provided grantResults is not empty.
				if (requestCode == 1) {
					initMainView();
				}
			}
		}
	}

	/**
	 * Hands the URL to whatever activity handles ACTION_VIEW. startActivity throws
	 * ActivityNotFoundException when no handler exists, and nothing here catches it.
	 */
	public void openUrl(String url){
		Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(url));
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the one matched in onOptionsItemSelected.
		menu.add(Menu.NONE, 1, Menu.NONE, "Quit");
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == 1) {
			// Quits at once, without the confirmQuit dialog or the mainView.release done in
			// exitApp.
			System.exit(0);
		}
		// Returns true for every item, so any other id also counts as handled.
		return true;
	}

	
	/**
	 * Shows the keyboard forced when it is hidden; when it is shown, the HIDE_IMPLICIT_ONLY flag
	 * lets it hide only input that was shown implicitly.
	 */
	void toggleKeyboard() {
		try {
			if(inputMethodManager == null)
				inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			
			if(inputMethodManager != null)
				inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A null field is ignored, and focus is requested first so the input method attaches to this
	 * field.
	 */
	void showKeyboard(EditText edit) {
		if(edit==null) return;
		try {
			if(inputMethodManager == null)
				inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			edit.requestFocus();
			if(inputMethodManager != null)
				inputMethodManager.showSoftInput(edit, 0);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Hiding uses the field's window token, so the field must already be attached to a window.
	 */
	void hideKeyboard(EditText edit) {
		if(edit==null) return;
		try {
			if(inputMethodManager == null)
				inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			
			if(inputMethodManager != null)
				inputMethodManager.hideSoftInputFromWindow(edit.getWindowToken(),0);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the confirm action is set, and it calls exitApp; no cancel action is given here.
	 */
	public void confirmQuit(){
		try{
			final ConfirmDialog dialog = new ConfirmDialog(this);
    		dialog.options = new DialogOptions();
    		dialog.options.action = new DialogOptions.DialogAction() {
    			@Override
    			public void onEvent() {
    				exitApp();
    			}
    		};
    		dialog.showDialog(false, 0, "종료(Quit)", "앱을 종료하시겠습니까?\n(Are you sure you want to quit the app?)" ,"종료(Quit)", "취소(Cancel)");
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed(){
		try{
			// With a result popup open, back closes it and clears the reference, so the next back
			// press reaches the quit confirmation.
			if(mainView != null && mainView.resultPopup != null){
				mainView.resultPopup.close();
				mainView.resultPopup = null;
			}else{
				confirmQuit();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The overlay pauses before rendering stops, and onResume reverses this order.
		if(overlay != null) overlay.pause();
		if(mainView !=null) mainView.stopRendering();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(mainView != null) mainView.resumeRendering();
		if(overlay != null) overlay.resume();

	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(overlay != null) overlay.destroy();
	}
	
	/**
	 * Releases the game view and clears the field so later lifecycle callbacks skip it. finish
	 * runs before System.exit ends the process.
	 */
	public void exitApp() {
		if(mainView != null ) {
			mainView.release();
			mainView = null;
		}
		finish();
		System.exit(0);
	}
	
	/**
	 * Stores the permission array as dialog parameter 0. The result action reads it back, narrows
	 * it to the permissions not yet granted through getMissingPermissions, and requests them with
	 * code 1. Below API 23 the result action does nothing.
	 */
	void showAccessPermissionNotice(String[] dangerPermissions){
		final ConfirmDialog dialog = new ConfirmDialog(hostActivity);
		dialog.options = new DialogOptions();
		
		dialog.options.params = new AppUtils.ParamList<Object>();
		dialog.options.params.add(dangerPermissions);
		
		dialog.options.resultAction = new DialogOptions.ResultAction() {
			@Override
			public void onEvent(AppUtils.ParamList<Object> params) {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
					String[] permissions = AppUtils.getMissingPermissions((String[])params.get(0));
					requestPermissions(permissions, 1);
				}
			}
		};
		dialog.showDialog(true, 0, "접근 권한 고지서\n(Access Permission Notice)", 
				"[선택적 접근 권한]\n"+
				"항목 : 저장 권한\n"+
				"이유 : 사용자가 설정한 옵션, 국가 선택 및 소리 설정 등을 저장합니다.\n"+
				"저장 권한이 없으면 앱 실행 시 매번 옵션을 다시 설정해 줘야 하는 불편함이 따를 수 있습니다.\n"+
				"다음에 나오는 \"저장 권한\"의 허용 여부를 선택해 주십시오.\n\n"+
				"[Optional access permission]\n"+
				"Item: Storage permission\n"+
				"Reason: Save user-set options, country selection and sound settings.\n"+
				"If you don't have the permission to save, you may experience the inconvenience of resetting the option each time the app is launched.\n"+
				"Select whether or not to allow the following \"Storage Permissions\".","다음(next)");
	}

	/**
	 * Falls back to the built-in text when agreement is null or empty. The array travels through
	 * params index 0. Accepting with a non-null array goes on to the permission notice without
	 * writing the flag, while a null array writes the flag and opens the game view. Choosing quit
	 * runs exitApp.
	 */
	void showAgreement(String agreement,String[] dangerPermissions){
		try{
			if(AppUtils.isNullOrEmpty(agreement)) agreement = getAgreementText();
			final ConfirmDialog dialog = new ConfirmDialog(hostActivity);
			dialog.options = new DialogOptions();
			
			dialog.options.params = new AppUtils.ParamList<Object>();
			dialog.options.params.add(dangerPermissions);
			
			dialog.options.resultAction = new DialogOptions.ResultAction() {
				@Override
				public void onEvent(AppUtils.ParamList<Object> params) {
					try{
						String dangerPermissions[] = null;
						if(params!=null) dangerPermissions = (String[])params.get(0);
						if(dangerPermissions!=null){
							showAccessPermissionNotice(dangerPermissions);
						}else{
							// The flag is written before initMainView, so the next onCreate skips
							// the terms.
							AppUtils.writeFlag((byte)1,appContext.dataDir,"agreed.dat",0);
							initMainView();
						}
					}catch(Exception e){
						e.printStackTrace();
					}		
				}
			};
			dialog.cancelOptions = new DialogOptions();
			dialog.cancelOptions.action = new DialogOptions.DialogAction() {
				@Override
				public void onEvent() {
					exitApp();
				}
			};
			dialog.showDialog(true, 0, "이용약관", agreement, "동의(agree)", "앱종료(quit)");
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the fixed Korean terms text that showAgreement displays when no other text is
	 * supplied.
	 */
	String getAgreementText() {
		return "제1장 총칙\n\n" +
				"제1조 (목적) 이 약관은 Brightpath(이하 “회사”라 합니다)가 모바일 기기를 통해 제공하는 서비스 및 이에 부수하는 네트워크, 웹사이트, 기타 서비스(이하 “서비스”라 합니다)의 이용에 대한 회사와 서비스 이용자의 권리ㆍ의무 및 책임사항, 기타 필요한 사항을 규정함을 목적으로 합니다.\n\n" +
				"제2조 (용어의 정의)\n" +
				"① 이 약관에서 사용하는 용어의 정의는 다음과 같습니다.\n" +
				" 1. “회사”라 함은 모바일 기기를 통하여 서비스를 제공하는 사업자를 의미합니다.\n" +
				" 2. “회원”이란 이 약관에 따라 이용계약을 체결하고, 회사가 제공하는 서비스를 이용하는 자를 의미합니다.\n" +
				" 3. “임시회원”이란 일부 정보만 제공하고 회사가 제공하는 서비스의 일부만 이용하는 자를 의미합니다.\n" +
				" 4. “모바일 기기”란 콘텐츠를 다운로드 받거나 설치하여 사용할 수 있는 기기로서, 휴대폰, 스마트폰, 휴대정보단말기(PDA), 태블릿 등을 의미합니다. \n" +
				" 5. “콘텐츠”란 모바일 기기로 이용할 수 있도록 회사가 서비스 제공과 관련하여 디지털 방식으로 제작한 유료 또는 무료의 내용물 일체(게임 및 네트워크 서비스, 애플리케이션, 게임 머니, 게임 아이템 등)를 의미합니다. \n" +
				" 6. “오픈마켓”이란 모바일 기기에서 게임 콘텐츠를 설치하고 결제할 수 있도록 구축된 전자상거래 환경을 의미합니다.\n" +
				" 7.  “애플리케이션”이란 회사가 제공하는 서비스를 이용하기 위하여 모바일 기기를 통해 다운로드 받거나 설치하여 사용하는 프로그램 일체를 의미합니다.\n" +
				"② 이 약관에서 사용하는 용어의 정의는 본 조 제1항에서 정하는 것을 제외하고는 관계법령 및 서비스별 정책에서 정하는 바에 의하며, 이에 정하지 아니한 것은 일반적인 상 관례에 따릅니다.\n\n" +
				"제3조 (약관의 효력 및 변경)\n" +
				"① 회사는 이 약관의 내용을 회원이 알 수 있도록 서비스 내 또는 그 연결화면에 게시합니다.\n" +
				"② 회사가 약관을 개정할 경우에는 적용일자 및 개정내용, 개정사유 등을 명시하여 최소한 그 적용일 7일 이전부터 서비스 내 또는 그 연결화면에 게시하여 회원에게 공지합니다. 다만, 변경된 내용이 회원에게 불리하거나 중대한 사항의 변경인 경우에는 그 적용일 30일 이전까지 본문과 같은 방법으로 공지합니다. 이 경우 개정 전 내용과 개정 후 내용을 명확하게 비교하여 회원이 알기 쉽도록 표시합니다.\n" +
				"③ 회사가 약관을 개정할 경우 개정약관 공지 후 개정약관의 적용에 대한 회원의 동의 여부를 확인합니다. 회사는 제2항의 공지 또는 통지를 할 경우 회원이 개정약관에 대해 동의 또는 거부의 의사표시를 하지 않으면 동의한 것으로 볼 수 있다는 내용도 함께 공지 또는 통지를 하며, 회원이 이 약관 시행일까지 거부의 의사표시를 하지 않는다면 개정약관에 동의한 것으로 볼 수 있습니다. 회원이 개정약관에 대해 동의하지 않는 경우 회사 또는 회원은 서비스 이용계약을 해지할 수 있습니다. \n" +
				"④ 회사는 회원이 회사와 이 약관의 내용에 관하여 질의 및 응답을 할 수 있도록 조치를 취합니다.\n" +
				"⑤ 회사는 「전자상거래 등에서의 소비자보호에 관한 법률」, 「약관의 규제에 관한 법률」, 「게임산업진흥에 관한 법률」, 「정보통신망이용촉진 및 정보보호 등에 관한 법률」, 「콘텐츠산업진흥법」 등 관련 법령에 위배하지 않는 범위에서 이 약관을 개정할 수 있습니다.\n" +
				" \n" +
				"제4조 (약관 외 준칙) 이 약관에서 정하지 아니한 사항과 이 약관의 해석에 관하여는 「전자상거래 등에서의 소비자보호에 관한 법률」,「약관의 규제에 관한 법률」,「게임산업진흥에 관한 법률」,「정보통신망이용촉진 및 정보보호 등에 관한 법률」,「콘텐츠산업진흥법」 등 관련 법령 또는 상 관례에 따릅니다.\n\n" +
				"제5조 (운영정책)\n" +
				"① 약관을 적용하기 위하여 필요한 사항과 약관에서 구체적 범위를 정하여 위임한 사항을 서비스 운영정책(이하 “운영정책”이라 합니다)으로 정할 수 있습니다. \n" +
				"② 회사는 운영정책의 내용을 회원이 알 수 있도록 서비스 내 또는 그 연결화면에 게시합니다. \n\n" +
				"제2장 이용계약 당사자의 의무\n\n" +
				"제6조 (회사의 의무)\n" +
				"① 회사는 관련 법령, 이 약관에서 정하는 권리의 행사 및 의무의 이행을 신의에 따라 성실하게 준수합니다.\n" +
				"② 회사는 계속적이고 안정적인 서비스의 제공을 위하여 서비스 개선을 하던 중 설비에 장애가 생기거나 데이터 등이 멸실․훼손된 때에는 천재지변, 비상사태, 현재의 기술로는 해결이 불가능한 장애나 결함 등 부득이한 사유가 없는 한 지체 없이 이를 수리 또는 복구하도록 최선의 노력을 다합니다.\n\n" +
				"제7조 (회원의 의무)\n" +
				"① 회원은 회사에서 제공하는 서비스의 이용과 관련하여 다음 각 호에 해당하는 행위를 해서는 안 됩니다.\n" +
				" 1. 회사의 직원이나 운영자를 가장하거나 타인의 명의를 도용하여 글을 게시하거나 메일을 발송하는 행위, 타인으로 가장하거나 타인과의 관계를 허위로 명시하는 행위\n" +
				" 2. 타인을 기망하여 이득을 취하는 행위, 회사의 서비스의 이용과 관련하여 타인에게 피해를 입히는 행위\n" +
				" 3. 회사나 타인의 지적재산권 또는 초상권을 침해하는 행위, 타인의 명예를 훼손하거나 손해를 가하는 행위\n" +
				" 4. 법령에 의하여 전송 또는 게시가 금지된 정보(컴퓨터 프로그램)나 컴퓨터 소프트웨어⋅하드웨어 또는 전기통신장비의 정상적인 작동을 방해⋅파괴할 목적으로 고안된 바이러스⋅컴퓨터 코드⋅파일⋅프로그램 등을 고의로 전송⋅게시⋅유포 또는 사용하는 행위\n" +
				" 5. 회사로부터 특별한 권리를 부여 받지 않고 애플리케이션을 변경하거나, 애플리케이션에 다른 프로그램을 추가⋅삽입하거나, 서버를 해킹⋅역설계하거나, 소스 코드나 애플리케이션 데이터를 유출⋅변경하거나, 별도의 서버를 구축하거나, 웹사이트의 일부분을 임의로 변경⋅도용하여 회사를 사칭하는 행위\n" +
				" 6. 그 밖에 관련 법령에 위반되거나 선량한 풍속 기타 사회통념에 반하는 행위 \n \n" +
				"제3장 면책조항 등\n\n" +
				"제8조 (회사의 면책)\n" +
				"① 회사는 천재지변 또는 이에 준하는 불가항력으로 인하여 서비스를 제공할 수 없는 경우가 생길 수 있습니다.\n" +
				"② 회사는 서비스용 설비의 보수, 교체, 정기점검, 공사 등 기타 이에 준하는 사유로 발생한 손해에 대하여 책임을 지지 않습니다.\n" +
				"③ 회사는 회원의 고의 또는 과실로 인한 서비스 이용의 장애에 대하여는 책임을 지지 않습니다.\n" +
				"④ 회사는 무료로 제공되는 서비스 이용과 관련하여 회원에게 발생한 손해에 대해서는 책임을 지지 않습니다.\n" +
				"⑤ 회사는 회원이 서비스를 이용하여 기대하는 이익을 얻지 못하거나 상실한 것에 대하여 책임을 지지 않습니다.\n" +
				"⑥ 회원이 모바일 기기의 변경, 모바일 기기의 번호 변경, 운영체제(OS) 버전의 변경, 해외 로밍, 통신사 변경 등으로 인해 콘텐츠 전부나 일부의 기능을 이용할 수 없는 경우 회사는 이에 대해 책임을 지지 않습니다.\n" +
				"⑦ 회원이 회사가 제공하는 콘텐츠나 이용정보를 삭제한 경우 회사는 이에 대해 책임을 지지 않습니다.\n\n" +
				"제4장 서비스 이용 및 이용제한\n\n" +
				"제9조 (서비스의 제공) \n" +
				"① 회사는 회원에게 서비스를 제공할 때 이 약관에 정하고 있는 서비스를 포함하여 기타 부가적인 서비스를 함께 제공할 수 있습니다.\n\n" +
				"제10조 (서비스의 이용) \n" +
				"① 회사는 모바일 기기를 위한 전용 애플리케이션 또는 네트워크를 이용하여 서비스를 제공합니다. 회원은 애플리케이션을 다운로드 설치하여 서비스를 이용할 수 있습니다.\n" +
				"② 다운로드하여 설치한 애플리케이션 또는 네트워크를 통해 이용하는 서비스의 경우에는 모바일 기기 또는 이동통신사의 특성에 맞도록 제공됩니다. 모바일 기기의 변경․번호 변경 또는 해외 로밍의 경우에는 콘텐츠의 전부 또는 일부의 이용이 불가능할 수 있으며, 이 경우 회사는 책임을 지지 않습니다.\n\n" +
				"제11조 (서비스의 변경 및 중단)\n" +
				"① 회사는 원활한 서비스 제공을 위해 운영상 또는 기술상의 필요에 따라 서비스를 변경할 수 있으며, 변경 전에 해당 내용을 서비스 내에 공지합니다. 다만, 버그․오류 등의 수정이나 긴급 업데이트 등 부득이하게 변경할 필요가 있는 경우 또는 중대한 변경에 해당하지 않는 경우에는 사후에 공지할 수 있습니다.\n\n" +
				"제12조 (광고의 제공)\n" +
				"① 회사는 서비스의 운영과 관련하여 서비스 내에 광고를 게재할 수 있습니다. \n" +
				"② 회사가 제공하는 서비스 중의 배너 또는 링크 등을 통해 타인이 제공하는 광고나 서비스에 연결될 수 있습니다. \n" +
				"③ 제2항에 따라 타인이 제공하는 광고나 서비스에 연결될 경우 해당 영역에서 제공하는 서비스는 회사의 서비스 영역이 아니므로 회사가 신뢰성, 안정성 등을 보장하지 않으며, 그로 인한 회원의 손해에 대하여도 회사는 책임을 지지 않습니다.\n\n" +
				"제5장 이용계약의 해지\n\n" +
				"제13조 (계약 해지 등)\n" +
				"① 회원은 언제든지 서비스 이용을 원하지 않는 경우 앱 삭제를 통해 이용계약을 해지할 수 있습니다. 앱 삭제로 인해 회원이 서비스 내에서 보유한 앱 이용정보는 모두 삭제되어 복구가 불가능하게 됩니다.\n" +
				"② 회사는 회원이 이 약관 및 그에 따른 운영정책, 서비스 정책에서 금지하는 행위를 하는 등 본 계약을 유지할 수 없는 중대한 사유가 있는 경우에는 상당한 기간 전에 최고하고 기간을 정하여 서비스 이용을 중지하거나 이용계약을 해지할 수 있습니다.";
	}
	
}
