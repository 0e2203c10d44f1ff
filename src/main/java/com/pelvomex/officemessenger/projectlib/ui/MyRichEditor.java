package com.pelvomex.officemessenger.projectlib.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.common.LogHelper;

import rich.editor.common.BitmapUtils;
import rich.editor.common.DecorationChangeListener;
import rich.editor.common.EditorStyle;
import rich.editor.common.InitialLoadListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * WebView 기반의 간단한 WYSIWYG 에디터.
 * assets 의 editor.html 을 로드하고 RE 스크립트를 호출하여 편집 기능을 제공한다.
 */
public class MyRichEditor extends OMWebView {

    private boolean isSend = false;
    private boolean editable = false;
    private String html2;
    private TextChangeListener textChangeListener;
    private DecorationChangeListener decorationListener;
    private InitialLoadListener initialLoadListener;
    private boolean loaded = false;

    /**
     * public constructor is required if you want to use this component in your xml
     * @param context (@NonNull) The context to use.
     * @param attrs An AttributeSet, can be null to use the default.
     */
    public MyRichEditor(Context context, AttributeSet attrs) {
        // Uses the platform WebView style as the default, so XML inflation gets the same defaults
        // as a plain WebView.
        this(context, attrs, android.R.attr.webViewStyle);
    }

    /**
     * 중력 조정. 현재 editor 만 대응함
     */
    private void applyGravity(Context context, AttributeSet attrs) {
        // Reads only the gravity attribute. The matching RE call is queued through runScript,
        // because this runs from the constructor before editor.html has loaded.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {
                android.R.attr.gravity
        });
        // Only exact values match. A combined gravity such as LEFT|TOP, or no attribute (-1),
        // matches no case and applies nothing.
        switch (a.getInt(0, -1)) {
            case Gravity.LEFT:
                runScript("javascript:RE.setTextAlign(\"left\")");
                break;

            case Gravity.RIGHT:
                runScript("javascript:RE.setTextAlign(\"right\")");
                break;

            case Gravity.CENTER_VERTICAL:
                runScript("javascript:RE.setVerticalAlign(\"middle\")");
                break;

            case Gravity.CENTER_HORIZONTAL:
                runScript("javascript:RE.setTextAlign(\"center\")");
                break;

            case Gravity.CENTER:
                runScript("javascript:RE.setVerticalAlign(\"middle\")");
                runScript("javascript:RE.setTextAlign(\"center\")");
                break;

            case Gravity.TOP:
                runScript("javascript:RE.setVerticalAlign(\"top\")");
                break;

            case Gravity.BOTTOM:
                runScript("javascript:RE.setVerticalAlign(\"bottom\")");
                break;
        }
        a.recycle();
    }

    /**
     * Event의 data를 체크하여 text 변경이 일어났을때 리스너 업데이트
     * @param strUrl callback url
     */
    private void handleCallback(String strUrl) {
        final String prefix = "re-callback://";

        // html2 takes the decoded payload after the prefix and becomes what getHtml returns.
        html2 = strUrl.replaceFirst(prefix, "");
        if (textChangeListener != null) {
            // Concatenating with "" hands the listener a String object.
            textChangeListener.onTextChanged("" + html2);
        }
    }

    /**
     * 색상을 hex 포멧으로 변환
     * @param nColor 색상
     * @return #RRGGBB 형식의 문자열
     */
    private String toHexColor(int nColor) {
        // Alpha is dropped and six digits are kept. For example, 0xFF336699 becomes "#336699" and
        // 0x0000FF becomes "#0000FF".
        return String.format("#%06X", (0xFFFFFF & nColor));
    }

    /**
     * 웹뷰 클라이언트 생성
     */
    private EditorWebViewClient createWebViewClient() {
        return new EditorWebViewClient();
    }

    /**
     * editor가 로딩되어 있을 때만 javascript 실행. 로딩 전이면 100ms 후 다시 시도함
     * @param strScript 실행할 script
     */
    private void runScript(final String strScript) {
        // Scripts wait until loaded is true, retrying every 100 ms. loaded goes false again when
        // any page other than editor.html finishes, such as about:blank. Queued scripts then keep
        // retrying.
        if (loaded) {
            executeScript(strScript);
        } else {
            // If a script is run before the editor has finished loading
            // we wait a bit and try again.
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    runScript(strScript);
                }
            }, 100);
        }
    }

    /**
     * javascript 실행 (API 19 미만은 loadUrl 사용)
     * @param strScript 실행할 script
     */
    private void executeScript(String strScript) {
        // evaluateJavascript exists from API 19. Older versions run the javascript: URL through
        // loadUrl.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            evaluateJavascript(strScript, null);
        } else {
            loadUrl(strScript);
        }
    }

    /**
     * javascript 문자열 리터럴에 넣을 수 있도록 특수문자를 이스케이프
     */
    private String escapeScriptText(String text) {
        if (text == null) {
            return null;
        }
        // Backslash is escaped first, so the backslashes added for quotes and newlines are not
        // doubled. For example, it's becomes it\'s inside the single-quoted literal.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * 상태정보 수집
     * @param strUrl state url
     */
    private void handleState(String strUrl) {
        final String prefix = "re-state://";

        // Upper-cased with Locale.ENGLISH so the device locale cannot change letters before
        // matching against enum names.
        String stateText = strUrl.replaceFirst(prefix, "").toUpperCase(Locale.ENGLISH);

        List<EditorStyle> states = new ArrayList<EditorStyle>();
        for (EditorStyle style : EditorStyle.values()) {
            // This is a substring match: any style whose name appears anywhere in the state text
            // is reported.
            if(TextUtils.indexOf(stateText, style.name()) != -1) {
                states.add(style);
            }
        }

        if (decorationListener != null) {
            decorationListener.onDecorationChanged(stateText, states);
        }
    }

    /**
     * html string
     */
    @Override
    public String getHtml() {
        return (html2 == null ? "" : html2);
    }

    public boolean getIsSend() {
        return isSend;
    }

    public void getState() {
        runScript("javascript:RE.getstate();");
    }

    /**
     * Focuses the editor.
     */
    public void focusEditor() {
        requestFocus();
        runScript("javascript:RE.focus();");
    }

    /**
     * 커서 위치에 이모티콘 삽입
     */
    public void insertEmoticon(String emo_url, int emo_id) {
        // prepareInsert has to run before the insert. Both go through runScript, so they also wait
        // for loading and are posted in this order.
        runScript("javascript:RE.prepareInsert();");
        runScript("javascript:RE.insertEmoticon('" + escapeScriptText(emo_url) + "', '" + emo_id + "');");
    }

    /**
     * 커서 위치에 이미지 삽입
     */
    public void insertImage(String imgPath, String resourceIdentifier) {
        runScript("javascript:RE.prepareInsert();");
        runScript("javascript:RE.insertImage('" + escapeScriptText(imgPath) + "', '" + escapeScriptText(resourceIdentifier) + "');");
    }

    /**
     * 커서 위치에 링크 삽입
     */
    public void insertLink(String strHyperlink, String strContent) {
        runScript("javascript:RE.prepareInsert();");
        runScript("javascript:RE.insertLink('" + escapeScriptText(strHyperlink) + "', '" + escapeScriptText(strContent) + "');");
    }

    /**
     * set bold text to selected text
     */
    public void toggleBold() {
        runScript("javascript:RE.setBold();");
    }

    /**
     * set italic text to selected text
     */
    public void toggleItalic() {
        runScript("javascript:RE.setItalic();");
    }

    /**
     * set strikeThrough text to selected text
     */
    public void toggleStrikeThrough() {
        runScript("javascript:RE.setStrikeThrough();");
    }

    /**
     * set underline text to selected text
     */
    public void toggleUnderline() {
        runScript("javascript:RE.setUnderline();");
    }

    /**
     * Removes format for selected text
     */
    public void removeFormat() {
        runScript("javascript:RE.removeFormat();");
    }

    /**
     * constructor
     * @param context (@NonNull) The context to use.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a reference to a style resource that supplies default values for the view. Can be 0 to not look for defaults.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public MyRichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        // Order matters: the WebView is configured and hidden before editor.html is requested.
        // onPageFinished shows it again.
        super(context, attrs, defStyleAttr);

        LogHelper.logVerbose("onCreate");
        // Gravity scripts are queued here and run once loaded is true.
        applyGravity(context, attrs);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);

        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new WebChromeClient());
        setWebViewClient(createWebViewClient());
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        clearHistory();
        clearFormData();
        clearCache(true);

        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        getSettings().setAppCacheEnabled(false);
        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        getSettings().setEnableSmoothTransition(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setLoadsImagesAutomatically(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setAllowContentAccess(true);
        getSettings().setDomStorageEnabled(true);

        if (android.os.Build.VERSION.SDK_INT >= 21) {
            getSettings().setMixedContentMode(0);
        }

        if (Build.VERSION.SDK_INT >= 26) {
            getSettings().setSafeBrowsingEnabled(false);
        }

        // The view stays hidden until the first page finishes, so the unstyled page is not shown.
        setVisibility(View.GONE);
        loadUrl("file:///android_asset/editor.html");
    }

    @Override
    public void setHtml(String contents) {
        if (contents == null) {
            contents = "";
        }
        try {
            // URL-encoding leaves only letters, digits and the characters .-*_+% in the text, so
            // it cannot end the quoted literal. For example, "a b" is sent as "a+b".
            runScript("javascript:RE.setHtml('" + URLEncoder.encode(contents, "UTF-8") + "');");
        } catch (UnsupportedEncodingException e) {
            LogHelper.logError(e);
        }
        // html2 is set at once, so getHtml returns the new contents even while the script is still
        // waiting to run.
        html2 = contents;
    }

    public void setIsEdite(boolean isSend) {
        // Sets editable. When true, a synthetic tap is sent after each page finishes.
        this.editable = isSend;
    }

    public void setIsSend(boolean isSend) {
        this.isSend = isSend;
    }

    /**
     * editor text 변경 이벤트 리스너 추가
     */
    public void setOnTextChangeListener(TextChangeListener listener) {
        textChangeListener = listener;
    }

    public void setOnDecorationChangeListener(DecorationChangeListener listener) {
        decorationListener = listener;
    }

    public void setOnInitialLoadListener(InitialLoadListener listener) {
        initialLoadListener = listener;
    }

    /**
     * editor 의 padding 설정
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        // Padding goes both to the view and to the editor page as CSS pixels, e.g. 8 becomes
        // '8px'.
        runScript("javascript:RE.setPadding('" + left + "px', '" + top + "px', '" + right
                + "px', '" + bottom + "px');");
    }

    /**
     * 배경방향을 포함한 padding 설정
     */
    @Override
    public void setPaddingRelative(int start, int top, int end, int bottom) {
        // start maps to left and end maps to right regardless of layout direction.
        setPadding(start, top, end, bottom);
    }

    /**
     * editor background color 설정
     */
    public void setEditorBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    /**
     * editor background color 설정
     */
    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
    }

    /**
     * BackgroundResource 설정
     */
    @Override
    public void setBackgroundResource(int resid) {
        // This override sends the resource to the page as a base64 PNG data URL and never calls
        // super.
        Bitmap bitmap = BitmapUtils.resourceToBitmap(getContext(), resid);
        String base64 = BitmapUtils.bitmapToBase64(bitmap);
        // The bitmap is recycled only after base64 has been built from it.
        bitmap.recycle();
        runScript("javascript:RE.setBackgroundImage('url(data:image/png;base64," + base64 + ")');");
    }

    /**
     * Background 이미지 url 설정
     */
    public void setBackground(String url) {
        runScript("javascript:RE.setBackgroundImage('url(" + escapeScriptText(url) + ")');");
    }

    /**
     * Background 설정
     */
    @Override
    public void setBackground(Drawable background) {
        Bitmap bitmap = BitmapUtils.drawableToBitmap(background);
        String base64 = BitmapUtils.bitmapToBase64(bitmap);
        // Recycled only after encoding. As with the resource variant, only the page background
        // changes.
        bitmap.recycle();
        runScript("javascript:RE.setBackgroundImage('url(data:image/png;base64," + base64 + ")');");
    }

    /**
     * set height of the editor in px
     * @param px Integer px value
     */
    public void setEditorHeight(int px) {
        runScript("javascript:RE.setHeight('" + px + "px');");
    }

    /**
     * set font color of the editor
     * @param color Color you want to set
     */
    public void setEditorFontColor(int color) {
        String hex = toHexColor(color);
        runScript("javascript:RE.setBaseTextColor('" + hex + "');");
    }

    /**
     * set fontSize of the editor in px
     * @param px Integer pixel value
     */
    public void setEditorFontSize(int px) {
        runScript("javascript:RE.setBaseFontSize('" + px + "px');");
    }

    /**
     * Sets the width of the editor.
     * @param px editor width in pixels
     */
    public void setEditorWidth(int px) {
        runScript("javascript:RE.setWidth('" + px + "px');");
    }

    /**
     * Set the text color of selected area
     * @param color Color you want
     */
    public void setTextColor(int color) {
        runScript("javascript:RE.prepareInsert();");
        String hex = toHexColor(color);
        runScript("javascript:RE.setTextColor('" + hex + "');");
    }

    /**
     * Set the background color of selected text
     * @param color Color you want
     */
    public void setTextBackgroundColor(int color) {
        runScript("javascript:RE.prepareInsert();");
        String hex = toHexColor(color);
        runScript("javascript:RE.setTextBackgroundColor('" + hex + "');");
    }


    /**
     * set fontSize of selected text
     * @param fontSize Should be 1 to 7
     */
    public void setFontSize(int fontSize) {
        if (fontSize > 7 || fontSize < 1) {
            Log.e("RichEditor", "Font size should have a value between 1-7");
        }
        runScript("javascript:RE.setFontSize('" + fontSize + "');");
    }

    /**
     * Sets the text for when the editor is empty.
     * @param placeholder the content placeholder to use
     */
    public void setPlaceholder(String placeholder) {
        runScript("javascript:RE.setPlaceholder('" + escapeScriptText(placeholder) + "');");
    }

    /**
     * Sets the heading of the selected text.
     * @param heading heading level
     */
    public void setHeading(int heading) {
        runScript("javascript:RE.setHeading('" + heading + "');");
    }

    public void setInputEnabled(Boolean inputEnabled) {
        runScript("javascript:RE.setInputEnabled(" + inputEnabled + ")");
    }

    /**
     * destroy Editor 부모 레이아웃에 child 로 있던 경우 child 에서 삭제함.
     */
    public void destroyEditor() {
        LogHelper.logVerbose("removeView");
        clearCache(true);
        clearHistory();
        clearView();
        // The view is detached from its parent before the blank page loads and before destroy.
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) parent;
            vg.removeView(this);
        }
        loadUrl("about:blank");
        try {
            this.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // destroy comes last because the WebView cannot be used afterwards.
        removeAllViews();
        destroy();
    }

    /**
     * Editor text change 리스너
     */
    public interface TextChangeListener {
        void onTextChanged(String text);
    }

    /**
     * web client
     */
    public class EditorWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // The view becomes visible after any page finishes, not only after editor.html.
            view.setVisibility(View.VISIBLE);
            // Only editor.html counts as loaded. Any other URL, such as about:blank, makes
            // runScript wait again.
            loaded = url.equalsIgnoreCase("" + "file:///android_asset/editor.html");

            if (initialLoadListener != null) {
                initialLoadListener.onPageLoaded(loaded);
            }

            if(editable) {
                //터치 이벤트, 스크롤을 재설정 해야함
                long touchDownTime = SystemClock.uptimeMillis();
                long touchUpTime = SystemClock.uptimeMillis();

                // A down/up pair at (0,0), both stamped with the same time, is dispatched so the
                // page takes touch and scroll input again.
                MotionEvent localMotionEventDown = MotionEvent.obtain(touchDownTime, touchUpTime, MotionEvent.ACTION_DOWN, 0.0F, 0.0F, 0);
                MotionEvent localMotionEventUp = MotionEvent.obtain(touchDownTime, touchUpTime, MotionEvent.ACTION_UP, 0.0F, 0.0F, 0);
                view.dispatchTouchEvent(localMotionEventDown);
                view.dispatchTouchEvent(localMotionEventUp);
                localMotionEventDown.recycle();
                localMotionEventUp.recycle();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String decode = Uri.decode(url);
            LogHelper.logVerbose("UR :: " + url  + ",,  decode " + url + ",, isEnd " + isSend);

            // Check if loading url is callback or state update url
            if (TextUtils.indexOf(url, "re-callback://") == 0) {
                handleCallback(decode);
                return true;
            } else if (TextUtils.indexOf(url, "re-state://") == 0) {
                handleState(decode);
                return true;
            } else if(TextUtils.indexOf(url, "http://") == 0 || TextUtils.indexOf(url, "https://") == 0) {
                // When isSend is true the link is swallowed without opening anything. The method
                // returns true either way, so the WebView never navigates away from the editor.
                if (isSend == false) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getContext().startActivity(Intent.createChooser(intent, null));
                }
                return true;
            } else if(TextUtils.indexOf(url, "tel:") == 0) {
                if (isSend == false) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    getContext().startActivity(Intent.createChooser(intent, null));
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

}
