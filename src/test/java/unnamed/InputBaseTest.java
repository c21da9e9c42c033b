/*
 * Checks that the input binder turns a key press into the value 1.0 and a release into 0.0 for the
 * bound action's listener. It also checks that binding the same action again moves it to the new
 * key, so the old key goes silent.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import oblario.webdriver.WT;
import oblario.webdriver.WTConstants;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class InputBaseTest {
    /**
     * Each callback is recorded as "action=value", so one list check covers the order and the
     * values of press and release.
     */
    private final List<String> heard = new ArrayList<String>();
    private final StatusListener listener = (code, action, value) -> heard.add(action + "=" + value);

    @AfterEach
    void tearDown() {
        // Each test calls GameObject.initialize on a new driver, so the shared static state is
        // shut down after every test.
        GameObject.shutdown();
    }

    @Test
    void keyPressAndReleaseReachTheBoundActionAndRebindingReplaces() {
        WT wt = new WT();
        assertEquals(0, GameObject.initialize(wt));
        ActionNames input = new ActionNames();

        // First binding: PASS on KEY_A, with the recording listener.
        input.bind("KEY_A", ActionNames.PASS, listener);
        wt.sendKey(WTConstants.KEY_A, true);
        wt.sendKey(WTConstants.KEY_A, false);
        assertEquals(List.of("pass=1.0", "pass=0.0"), heard);

        heard.clear();
        // Rebinding PASS to JOY_BUTTON3 drops KEY_A: the next KEY_A press and release record
        // nothing, while the joystick button reports 1.0 and then 0.0.
        input.bind("JOY_BUTTON3", ActionNames.PASS, listener);
        wt.sendKey(WTConstants.KEY_A, true);
        wt.sendKey(WTConstants.KEY_A, false);
        assertEquals(List.of(), heard);
        wt.sendKey(WTConstants.JOY_BUTTON3, true);
        wt.sendKey(WTConstants.JOY_BUTTON3, false);
        assertEquals(List.of("pass=1.0", "pass=0.0"), heard);
    }
}
