/*
 * Non-visible App Inventor component that, on Create, builds a NumberProgressBar and makes it the
 * sole child of a given arrangement. Padding, colors, text size and bar heights are kept in public
 * fields set by the designer or blocks, and they are read only inside Create, so they must be set
 * before it. Progress, Max and incrementProgressBy act on the bar built by the latest Create and
 * do nothing before the first one. The bar reports changes through onProgressChange, which raises
 * the OnProgressChange block event.
 */
package yt.DeepHost.NumberProgressBar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.DesignerProperty;
import com.google.appinventor.components.annotations.SimpleEvent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.SimpleProperty;
import com.google.appinventor.components.annotations.UsesPermissions;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.AndroidViewComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.EventDispatcher;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.daimajia.numberprogressbar.OnProgressBarListener;

@DesignerComponent(version = Number_ProgressBar.VERSION,
        description = "<p>Number ProgressBar Extension<br><br> <a href = \"https://video.example/c/ExampleChannel\" target = \"_blank\">Youtube Channel Link</a> </a></p>",
        category = ComponentCategory.EXTENSION,
        nonVisible = true,
        iconName = "aiwebres/icon.png")
@SimpleObject(external = true)
@UsesPermissions(permissionNames = "android.permission.INTERNET,android.permission.ACCESS_NETWORK_STATE")


public final class Number_ProgressBar extends AndroidNonvisibleComponent implements Component , OnProgressBarListener {


    public static final int VERSION = 1;
    private ComponentContainer container;
    @SuppressWarnings("FieldCanBeLocal")
    private Context context;
    private final Activity activity;

    design_size size;

    /**
     * Only keeps the container and its context and builds the density helper; no view exists until
     * Create.
     */
    public Number_ProgressBar(ComponentContainer componentContainer) {
        super(componentContainer.$form());
        this.container = componentContainer;
        this.context = componentContainer.$context();
        this.activity = componentContainer.$context();
        size = new design_size(context);
    }

    @SuppressWarnings("unused")
    @SimpleFunction
    public void Create(AndroidViewComponent layout) {
        // Each call replaces the field, so later Progress, Max and increment calls reach only the
        // newest bar, and a value set with Max on an earlier bar is not carried over.
        progressBar = new NumberProgressBar(context);
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        progressBar.setOnProgressBarListener(this);
        // Padding is taken as dp and scaled by display density; the default 20 at density 2.0
        // gives 40 px on each side.
        progressBar.setPadding(size.getPixels(padding), size.getPixels(padding), size.getPixels(padding), size.getPixels(padding));
        progressBar.setReachedBarColor(ReachedBarColor);
        progressBar.setUnreachedBarColor(UnreachedBarColor);
        progressBar.setProgressTextColor(TextColor);
        // Text size is scaled from sp, and both bar heights from dp, by the library's own helpers.
        progressBar.setProgressTextSize(progressBar.sp2px(TextSize));
        progressBar.setReachedBarHeight(progressBar.dp2px(ReachedBarHeight));
        progressBar.setUnreachedBarHeight(progressBar.dp2px(UnreachedBarHeight));
        // The component's view must be a ViewGroup, or this cast throws ClassCastException.
        ViewGroup viewGroup = (ViewGroup) layout.getView();
        // Clearing the arrangement first leaves the bar as its only child, and any views already
        // there are dropped.
        viewGroup.removeAllViews();
        viewGroup.addView(progressBar);
    }

    @SuppressWarnings("unused")
    @SimpleFunction
    public void incrementProgressBy(int prog) {
        // Ignored until Create has built a bar.
        if (progressBar != null) progressBar.incrementProgressBy(prog);
    }

    @SuppressWarnings("unused")
    @SimpleFunction
    public void Progress(int position){
        if(progressBar != null) progressBar.setProgress(position);
    }

    @SuppressWarnings("unused")
    @SimpleProperty
    public void Max(int value) {
        // Not stored in a field, so it applies only to the current bar.
        if (progressBar != null) progressBar.setMax(value);
    }


    /**
     * Null until the first Create call.
     */
    NumberProgressBar progressBar;

    /**
     * In dp; converted to pixels only when Create runs.
     */
    @SuppressWarnings("FieldCanBeLocal") public int padding = 20;
    @DesignerProperty(editorType = "integer", defaultValue = "20")
    @SimpleProperty
    public void Padding(int x) {
        this.padding = x;
    }

    @SuppressWarnings("FieldCanBeLocal") public int ReachedBarColor = Color.rgb(66, 145, 241);
    /**
     * Designer default is the field's initial blue, as &HAARRGGBB.
     */
    @DesignerProperty(editorType = "color", defaultValue = "&HFF4291F1")
    @SimpleProperty
    public void ReachedBarColor(int x) {
        this.ReachedBarColor = x;
    }

    /**
     * rgb(204, 204, 204) with full alpha equals the designer default &HFFCCCCCC.
     */
    @SuppressWarnings("FieldCanBeLocal") public int UnreachedBarColor = Color.rgb(204, 204, 204);
    @DesignerProperty(editorType = "color", defaultValue = "&HFFCCCCCC")
    @SimpleProperty
    public void UnreachedBarColor(int x) {
        this.UnreachedBarColor = x;
    }

    @SuppressWarnings("FieldCanBeLocal") public int TextColor = Color.rgb(66, 145, 241);
    @DesignerProperty(editorType = "color", defaultValue = "&HFF4291F1")
    @SimpleProperty
    public void TextColor(int x) {
        this.TextColor = x;
    }

    /**
     * In sp; changing it after Create leaves an existing bar unchanged.
     */
    @SuppressWarnings("FieldCanBeLocal") public float TextSize = 10;
    @DesignerProperty(editorType = "float", defaultValue = "10")
    @SimpleProperty
    public void TextSize(float x) {
        this.TextSize = x;
    }

    /**
     * Both heights are in dp and, like TextSize, are read only at Create.
     */
    @SuppressWarnings("FieldCanBeLocal") public float ReachedBarHeight = 1.5f;
    @DesignerProperty(editorType = "float", defaultValue = "1.5")
    @SimpleProperty
    public void ReachedBarHeight(float x) {
        this.ReachedBarHeight = x;
    }

    @SuppressWarnings("FieldCanBeLocal") public float UnreachedBarHeight = 1.0f;
    @DesignerProperty(editorType = "float", defaultValue = "1.0")
    @SimpleProperty
    public void UnreachedBarHeight(float x) {
        this.UnreachedBarHeight = x;
    }

    @SuppressWarnings("unused")
    @SimpleEvent
    public void OnProgressChange(final int current, final int max){
        // Passes current and max to the block handler under the event name OnProgressChange.
        EventDispatcher.dispatchEvent(this, "OnProgressChange", new Object[]{current, max});
    }

    /**
     * Listener callback from the bar, registered in Create; it just forwards both values to the
     * block event.
     */
    @Override
    public void onProgressChange(int current, int max) {
        OnProgressChange(current, max);
    }
}
