/*
 * Stands in for a screen's event blocks in tests, recording each event as its name followed by its
 * argument list, such as "DownloadProgress[512, 2048, 25]", so tests can compare the list in
 * order.
 */
package testing;

import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.Form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A screen whose event blocks record each event as "Name[arg, ...]". */
public class RecordingForm extends Form {
    public final List<String> events = new ArrayList<>();

    @Override
    public boolean dispatchEvent(Component component, String eventName, Object[] args) {
        events.add(eventName + Arrays.toString(args));
        // Returning true reports each event as handled by a block.
        return true;
    }
}
