/*
 * An EditText whose soft keyboard input is sent through the view's own key listener. The wrapped
 * input connection offers key-down events to that listener first, and it turns a single-character
 * backward delete into a DEL key press and release. The back key is also dispatched to the view
 * before the keyboard handles it, and setRandomBackgroundColor fills the background with a random
 * colour.
 */
package prilatia.net.optixapp.widgets;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatEditText;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import java.util.Random;

public class ModifiedEditText extends AppCompatEditText {

    /**
     * Shared generator for setRandomBackgroundColor.
     */
    private Random r = new Random();


    public ModifiedEditText(Context context) {
        super(context);
    }

    public ModifiedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ModifiedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // The view receives the back event first; returning false lets the keyboard still
            // handle it as well.
            dispatchKeyEvent(event);
            return false;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setRandomBackgroundColor() {
        // nextInt(256) gives 0 to 255 for each channel, which covers the full range of Color.rgb.
        setBackgroundColor(Color.rgb(r.nextInt(256), r.nextInt(256), r.nextInt(256)));
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Wraps whatever connection the superclass builds; true marks the wrapper as mutable so
        // the target can be changed later.
        return new ModifiedInputConnection(super.onCreateInputConnection(outAttrs), true);

    }

    private class ModifiedInputConnection extends InputConnectionWrapper {

        public ModifiedInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            KeyListener listener = ModifiedEditText.this.getKeyListener();
            // Only key-down events are offered to the key listener, and when it consumes one the
            // wrapped connection never sees it. Key-up events always pass through.
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && listener.onKeyDown(ModifiedEditText.this, ModifiedEditText.this.getText(), event.getKeyCode(), event))
                return true;

            return super.sendKeyEvent(event);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {

            // A delete of exactly one character before the cursor, as in (1, 0), becomes a DEL
            // down and up pair so key listeners see it. Because of &&, the up event is skipped
            // when the down event returns false. Other spans, such as (2, 0), go straight to the
            // wrapped connection.
            if (beforeLength == 1 && afterLength == 0)
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) &&
                        sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));

            return super.deleteSurroundingText(beforeLength, afterLength);
        }
    }
}
