/*
 * Tests Number_ProgressBar. Properties set before Create shape the NumberProgressBar view it puts
 * into an arrangement, and the designer's default colours are parsed from the setters'
 * annotations. Progress blocks move the bar only after Create, and only incrementProgressBy raises
 * OnProgressChange. The arrangement is a LinearLayout wrapped in an anonymous
 * AndroidViewComponent, and created() reads the view that Create added.
 */
package yt.DeepHost.NumberProgressBar;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.appinventor.components.annotations.DesignerProperty;
import com.google.appinventor.components.runtime.AndroidViewComponent;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testing.RecordingForm;

@RunWith(RobolectricTestRunner.class)
public class Number_ProgressBarTest {
    private final RecordingForm form = Robolectric.buildActivity(RecordingForm.class).setup().get();
    private final Number_ProgressBar bar = new Number_ProgressBar(form);
    private final LinearLayout layout = new LinearLayout(form);
    private final AndroidViewComponent arrangement = new AndroidViewComponent() {
        @Override
        public View getView() {
            return layout;
        }
    };

    private NumberProgressBar created() {
        // Relies on Create leaving its bar as the arrangement's first and only child.
        return (NumberProgressBar) layout.getChildAt(0);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void createPutsAStyledBarAloneInTheArrangement() {
        // A view placed beforehand shows that Create removes the arrangement's other children,
        // leaving a child count of 1.
        layout.addView(new TextView(form));
        bar.Padding(10);
        bar.ReachedBarColor(Color.RED);
        bar.UnreachedBarColor(Color.GRAY);
        bar.TextColor(Color.BLUE);
        bar.TextSize(12);
        bar.ReachedBarHeight(3);
        bar.UnreachedBarHeight(2);

        bar.Create(arrangement);

        assertEquals(1, layout.getChildCount());
        NumberProgressBar view = created();
        assertEquals(20, view.getPaddingLeft()); // 10 dp at density 2
        assertEquals(20, view.getPaddingBottom());
        assertEquals(Color.RED, view.getReachedBarColor());
        assertEquals(Color.GRAY, view.getUnreachedBarColor());
        assertEquals(Color.BLUE, view.getTextColor());
        assertEquals(view.sp2px(12), view.getProgressTextSize(), 0.01); // sp and dp by the bar itself
        assertEquals(view.dp2px(3), view.getReachedBarHeight(), 0.01);
        assertEquals(view.dp2px(2), view.getUnreachedBarHeight(), 0.01);
    }

    @Test
    public void designerDefaultColoursShowTheBarAndItsText() throws Exception {
        // As the designer does: each colour property gets its default, given as &HAARRGGBB.
        for (String property : List.of("ReachedBarColor", "UnreachedBarColor", "TextColor")) {
            Method setter = Number_ProgressBar.class.getMethod(property, int.class);
            // The default arrives as "&H" followed by AARRGGBB, and substring(2) drops the "&H".
            String colour = setter.getAnnotation(DesignerProperty.class).defaultValue();
            // Parsed as a long because a value with alpha FF exceeds Integer.MAX_VALUE and
            // Integer.parseInt would throw; the int cast keeps the 32 bits, giving the negative
            // ARGB int.
            setter.invoke(bar, (int) Long.parseLong(colour.substring(2), 16));
        }
        bar.Create(arrangement);

        assertEquals(Color.rgb(66, 145, 241), created().getReachedBarColor());
        assertEquals(Color.rgb(204, 204, 204), created().getUnreachedBarColor());
        assertEquals(Color.rgb(66, 145, 241), created().getTextColor());
    }

    @Test
    public void progressBlocksMoveTheBarAndIncrementRaisesOnProgressChange() {
        bar.Create(arrangement);
        bar.Max(200);
        bar.Progress(50);
        // Progress 50 plus 10 gives 60 of a maximum of 200. Only this call raises an event, so one
        // OnProgressChange[60, 200] is recorded.
        bar.incrementProgressBy(10);

        assertEquals(200, created().getMax());
        assertEquals(60, created().getProgress());
        assertEquals(List.of("OnProgressChange[60, 200]"), form.events);
    }

    @Test
    public void progressBlocksBeforeCreateAreIgnored() {
        bar.Max(200);
        bar.Progress(50);
        bar.incrementProgressBy(10);
        bar.Create(arrangement);

        // 100 and 0 are the view's own defaults, showing that the earlier Max, Progress and
        // increment calls had no effect and raised no event.
        assertEquals(100, created().getMax());
        assertEquals(0, created().getProgress());
        assertEquals(List.of(), form.events);
    }
}
