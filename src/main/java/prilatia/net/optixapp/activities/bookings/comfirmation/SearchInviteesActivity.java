/*
 * Runs the screen for choosing booking invitees: typing filters a suggestion list held by
 * ContactSuggestionListAdapter, and picking a suggestion or pressing Next adds the contact to
 * selectedContactItems and draws it as a ContactView chip in the flexbox. Each selected item is
 * also the tag of its chip, so highlight and removal steps find chips with findViewWithTag. Delete
 * on an empty field first highlights the last chip and then removes highlighted chips. done()
 * returns the final selection and the contacts dropped since the screen opened. The adapter must
 * exist before setupUI wires the text watcher, and both must exist before the preselected contacts
 * are drawn.
 */
package prilatia.net.optixapp.activities.bookings.comfirmation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.activities.GenericActivity;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItem;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactView;
import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactViewFactory;
import prilatia.net.optixapp.widgets.ModifiedEditText;
import prilatia.net.optixapp.widgets.ScrollViewWithMaxHeight;

public class SearchInviteesActivity extends GenericActivity {

    private EditText contactNameEditText;
    /**
     * Text of the field just before the latest edit; beforeTextChanged fills it, and the Delete
     * handler compares the current text against it to decide whether to highlight the last chip.
     */
    private String editTextLastValue = "";
    private ImageView drawInviteeImageView;
    private ListView suggestionListView;
    private HashMap<String, ArrayList<ContactItem>> contactItemsDict;
    /**
     * Kept in the same order as the chips in the flexbox, so the last element is the most recently
     * drawn chip.
     */
    private ArrayList<ContactItem> selectedContactItems;
    private ContactViewFactory contactViewFactory;
    private FlexboxLayout flexbox;
    private ScrollViewWithMaxHeight containerScrollView;
    private ContactSuggestionListAdapter suggestionListAdapter;
    /**
     * Snapshot of the selection taken after the preselected contacts are shown; done() compares
     * the final selection against it to report removals.
     */
    private ArrayList<ContactItem> initialContactItems;

    final private static String ADDED_CONTACTITEMS = "ADDED_CONTACTITEMS";
    final private static String REMOVED_CONTACTITEMS = "REMOVED_CONTACTITEMS";

    private class InputTextWatcher implements TextWatcher {
        /**
         * Captured at construction, so the adapter must already exist when setupUI creates this
         * watcher.
         */
        private ContactSuggestionListAdapter suggestionListAdapter;

        public InputTextWatcher(ContactSuggestionListAdapter suggestionListAdapter) {
            this.suggestionListAdapter = suggestionListAdapter;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            editTextLastValue = contactNameEditText.getText().toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any insertion (count > 0), or an edit whose replaced length differs from its start
            // offset, clears chip highlights so a later Delete does not remove a chip by surprise.
            // For example, typing "a" into an empty field gives start 0, before 0, count 1, which
            // clears them.
            if (count > 0 || before != start) {
                unhighlightAll();
            }

            // An empty field maps the keyboard action to Done, which finishes the screen. Text
            // maps it to Next, which adds the top suggestion through the editor action listener.
            if (s.length() == 0) {
                contactNameEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            } else {
                contactNameEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            }

            // Restart input so the keyboard picks up the new IME action.
            InputMethodManager imm = (InputMethodManager) contactNameEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.restartInput(contactNameEditText);
            }

            // Suggestions are reloaded on every change, including the clearing done by
            // addContactItem.
            this.suggestionListAdapter.loadSuggestionsFor(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionAndtitleBar();
        setContentView(R.layout.activity_add_invitees);

        selectedContactItems = new ArrayList<ContactItem>();

        contactViewFactory = new ContactViewFactory(this);

        // setupSuggestionListView must come first because setupUI hands suggestionListAdapter to
        // the text watcher and the editor listeners.
        setupSuggestionListView();
        setupUI();

        // Runs last because it needs both the flexbox from setupUI and the adapter.
        showAlreadySelectedContacts();

        // Watch layout changes to detect the keyboard showing or hiding.
        final View decorView = getWindow().getDecorView();
        // Minimum change in visible height, in pixels, counted as the keyboard opening or closing;
        // smaller changes are treated as ordinary relayouts.
        final int usefulDifference = 150;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect windowVisibleDisplayFrame = new Rect();
            private int lastVisibleDecorViewHeight;

            // Discover keyboard visibility
            @Override
            public void onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
                final int visibleDecorViewHeight = windowVisibleDisplayFrame.height();

                // The first layout pass only records a baseline height.
                if (lastVisibleDecorViewHeight != 0) {
                    // Decreasing height, keyboard is visible
                    if (lastVisibleDecorViewHeight > visibleDecorViewHeight + usefulDifference) {
                        // Example: the height drops from 1800 to 1000; 1800 > 1000 + 150, so the
                        // chip area is capped at 500. Both branches apply the same half-height cap
                        // to the new visible height.
                        containerScrollView.setMaxHeight(visibleDecorViewHeight / 2);
                    }
                    // Increasing height, keyboard was dismissed
                    else if (lastVisibleDecorViewHeight + usefulDifference < visibleDecorViewHeight) {
                        containerScrollView.setMaxHeight(visibleDecorViewHeight / 2);
                    }
                }
                // Save current height for next layout iteration
                lastVisibleDecorViewHeight = visibleDecorViewHeight;
            }
        });
    }

    private void showAlreadySelectedContacts() {
        // Both extras are read from the launching intent and may be absent, which the null checks
        // below allow.
        Parcelable[] selectedContacts = getIntent().getParcelableArrayExtra("SELECTED_CONTACTS");
        Parcelable[] excludeContacts = getIntent().getParcelableArrayExtra("EXCLUDE_CONTACTS");

        selectedContactItems.clear();

        // Excluded contacts are only marked as taken in the adapter. They get no chip and never
        // enter selectedContactItems, so done() neither returns them nor reports them as removed.
        if (excludeContacts != null && excludeContacts.length > 0) {
			for (Parcelable parcelable: excludeContacts) {
				ContactItem contact = (ContactItem)parcelable;
                suggestionListAdapter.addSelectedSuggestion(contact);
            }
        }

        if (selectedContacts != null && selectedContacts.length > 0) {
            for (Parcelable parcelable: selectedContacts) {
                ContactItem contact = (ContactItem)parcelable;
                drawContact(contact);
                selectedContactItems.add(contact);
                suggestionListAdapter.addSelectedSuggestion(contact);
            }
        }

        // A separate copy, so later changes to selectedContactItems leave the snapshot intact.
        initialContactItems = new ArrayList<>(selectedContactItems);
    }


    private void setupUI() {
        flexbox = (FlexboxLayout) findViewById(R.id.activity_add_invitees_added_contacts);

        drawInviteeImageView = (ImageView) findViewById(R.id.drawInviteeImageView);
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        drawInviteeImageView.setColorFilter(colorFilter);

        containerScrollView = (ScrollViewWithMaxHeight) findViewById(R.id.container_scrollview);
        // A touch on the chip area toggles the soft keyboard once, when the touch ends. Returning
        // false lets the scroll view still handle the touch.
        containerScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Context context = v.getContext();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
                return false;
            }
        });

        final RelativeLayout parentRelativeLayout = (RelativeLayout) findViewById(R.id.activity_add_invitees);
        // Posted so the root layout has been measured. The cap is half the root height less a
        // fixed 200.
        parentRelativeLayout.post(new Runnable() {
            @Override
            public void run() {
                int actionBarHeight = 200;
                containerScrollView.setMaxHeight((parentRelativeLayout.getMeasuredHeight() / 2) - actionBarHeight);
            }
        });

        contactNameEditText = ((ModifiedEditText)findViewById(R.id.input_invitee_name));
        contactNameEditText.addTextChangedListener(new InputTextWatcher(suggestionListAdapter));

        // Posted so the field is resized after its first layout pass.
        contactNameEditText.post(new Runnable() {
            @Override
            public void run() {
                resizeContactNameEditText(null);
            }
        });

        contactNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Next adds the top suggestion if there is one. The action is always consumed, so
                // the field keeps focus.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    ContactItem item = suggestionListAdapter.getFirstContactItem();
                    if (item != null) {
                        addContactItem(item);
                    }
                    return true;
                } else if (actionId == EditorInfo.IME_ACTION_DONE) {
                    done();
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_DOWN && actionId == EditorInfo.IME_NULL) {
                    // Only key events with a positive device id are handled here. They mirror the
                    // soft actions: an empty field finishes, and otherwise the top suggestion is
                    // added.
                    if (event.getDeviceId() > 0) {
                        if (contactNameEditText.getText().length() == 0) {
                            done();
                        } else {
                            ContactItem item = suggestionListAdapter.getFirstContactItem();
                            if (item != null) {
                                addContactItem(item);
                            }
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        contactNameEditText.setOnKeyListener
                (
                        new View.OnKeyListener() {
                            @Override
                            public boolean onKey(View v, int keyCode, KeyEvent event) {
                                // Back also returns the current selection as a result, and it is
                                // not consumed.
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    done();
                                    return false;
                                }

                                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                                    return false;
                                }
                                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                                    boolean unhighlight = true;

                                    // Two-step removal on an empty field. With chips A and B and
                                    // nothing highlighted, the first Delete finds no highlighted
                                    // chip and the text matches editTextLastValue, so B is
                                    // highlighted. The second Delete finds B highlighted and
                                    // removes it.
                                    if (contactNameEditText.getText().toString().isEmpty()) {
                                        if (!clearAllSelectedContactItems()) {
                                            if (contactNameEditText.getText().toString().compareTo(editTextLastValue) == 0) {
                                                highlightLastAddedContactView();
                                                unhighlight = false;
                                            }
                                        }
                                        // Reset so the next Delete compares against an empty
                                        // previous value.
                                        editTextLastValue = "";
                                    }

                                    if (unhighlight) {
                                        unhighlightAll();
                                    }

                                    // Events with a negative device id are consumed once the
                                    // Delete has been handled.
                                    if (event.getDeviceId() < 0) {
                                        return true;
                                    }
                                }
                                else if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)))
                                {
                                    if (contactNameEditText.getText().toString().matches(""))
                                    {
                                        done();
                                    }
                                }
                                return false;
                            }
                        }
                );
    }

    private void done() {
        Intent returnIntent = new Intent();

        // A typed ContactItem array is created, so it can be stored as a Parcelable array extra.
        Parcelable[] selectedArray = selectedContactItems.toArray(new ContactItem[selectedContactItems.size()]);
        returnIntent.putExtra("SELECTED_CONTACTS", selectedArray);

        // The removed list comes from comparing the selection at launch with the selection now.
        ArrayList<ContactItem> removedContactItems = findRemovedContactItems(initialContactItems, selectedContactItems);

        Parcelable[] removedArray = removedContactItems.toArray(new ContactItem[removedContactItems.size()]);
        returnIntent.putExtra("REMOVED_CONTACTS", removedArray);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * For each item in initial, current is searched for an entry with the same userId or the same
     * emailAddress. The flag is set when a match is found, and only items with no match are
     * collected. Example: initial [u1, u2] and current [u1] give [u2]. The cost is initial size
     * times current size.
     */
    private ArrayList<ContactItem> findRemovedContactItems(ArrayList<ContactItem> initial, ArrayList<ContactItem> current)
    {
        ArrayList<ContactItem> removed = new ArrayList<>();
        for(ContactItem initialItem : initial)
        {
            Boolean isRemoved = false;
            for(ContactItem currentItem : current)
            {
                if((currentItem.userId == initialItem.userId) || (currentItem.emailAddress.equals(initialItem.emailAddress)))
                {
                    isRemoved = true;
                    break;
                }
            }
            if(!isRemoved)
                removed.add(initialItem);
        }
        return removed;
    }


    /**
     * Removes every highlighted chip, drops its item from the selection and from the adapter's
     * taken set, and reloads the unfiltered suggestions. Iterator.remove is used so the list can
     * shrink while it is being walked. Returns whether anything was removed.
     */
    private boolean clearAllSelectedContactItems() {
        boolean allSelectedCleared = false;
        Iterator<ContactItem> iterator = selectedContactItems.iterator();
        while (iterator.hasNext()) {
            ContactItem contact = iterator.next();
            ContactView contactView = (ContactView)flexbox.findViewWithTag(contact);
            if (contactView.isSelected()) {
                flexbox.removeView(contactView);
                iterator.remove();
                suggestionListAdapter.removeSelectedSuggestion(contact);
                suggestionListAdapter.loadSuggestionsFor("");
                allSelectedCleared = true;
            }
        }
        if (allSelectedCleared) {
            resizeContactNameEditText(null);
        }
        return allSelectedCleared;
    }

    private void highlightLastAddedContactView() {
        // With no selected contacts there is no chip to highlight.
        if (selectedContactItems.size() > 0) {
            ContactItem contact = selectedContactItems.get(selectedContactItems.size() - 1);
            ContactView contactView = (ContactView)flexbox.findViewWithTag(contact);
            contactView.setSelected(true);
        }
    }

    private void unhighlightAll()
    {
        // Looks up each chip by its ContactItem tag, which drawContact set.
        for (ContactItem contact : selectedContactItems) {
            ContactView contactView = (ContactView) flexbox.findViewWithTag(contact);
            if (contactView.isSelected()) {
                contactView.setSelected(false);
            }
        }
    }

    private void removeLastAddedContactView() {
        View lastAddedView = flexbox.getChildAt(flexbox.getChildCount() - 1);
        flexbox.removeView(lastAddedView);

        if (flexbox.getChildCount() > 1) {
            ContactView lastAddedContactView = (ContactView) flexbox.getChildAt(flexbox.getChildCount() - 1);
            resizeContactNameEditText(lastAddedContactView);
        } else {
            resizeContactNameEditText(null);
        }

        selectedContactItems.remove(lastAddedView.getTag());
        suggestionListAdapter.removeSelectedSuggestion((ContactItem) lastAddedView.getTag());
        flexbox.refreshDrawableState();
    }

    private void resizeContactNameEditText(ContactView fixedSpacePadder)
    {
    }

    private void setupSuggestionListView()
    {
        suggestionListView = (ListView) findViewById(R.id.activity_add_invitees_suggestions_list);
        // Created here so the text watcher and editor listeners built later can use it.
        suggestionListAdapter = new ContactSuggestionListAdapter(this);
        suggestionListView.setAdapter(suggestionListAdapter);
        suggestionListView.setOnItemClickListener(new SuggestionItemClickListener());
        // Fills the list with unfiltered suggestions before anything has been typed.
        suggestionListAdapter.loadSuggestionsFor("");
    }

    /**
     * Refreshes the suggestion list on the UI thread.
     */
    public void reloadData()
    {
        // Posted to the UI thread, so it can be called from any thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                suggestionListView.invalidateViews();
                suggestionListView.refreshDrawableState();
                suggestionListAdapter.notifyDataSetChanged();
            }
        });
    }

    private class SuggestionItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked row's contact is added through the same path as the keyboard actions.
            ContactItem item = (ContactItem)suggestionListView.getItemAtPosition(position);
            addContactItem(item);
        }
    }

    private void addContactItem(ContactItem contactItem)
    {
        // The contains check, which uses ContactItem equality, stops a contact from being added or
        // drawn twice.
        if(!selectedContactItems.contains(contactItem)) {
            drawContact(contactItem);
            selectedContactItems.add(contactItem);
            // Clearing the field fires the text watcher, which reloads suggestions and switches
            // the action to Done. beforeTextChanged stores the old text meanwhile, so the next
            // line resets editTextLastValue.
            contactNameEditText.setText("");
            editTextLastValue = "";
            suggestionListAdapter.addSelectedSuggestion(contactItem);
            suggestionListView.invalidateViews();
            suggestionListView.refreshDrawableState();
            suggestionListAdapter.notifyDataSetChanged();
        }
    }

    private ContactView drawContact(ContactItem contact)
    {
        final ContactView contactView = contactViewFactory.createView(contact);
        contactView.setTag(contact);
        // The insert index is the number of chips already drawn, because callers add the item to
        // selectedContactItems only after this call. The new chip therefore lands after the
        // existing chips and ahead of any other children.
        flexbox.addView(contactView, selectedContactItems.size());
        // Resizing is posted so it runs once the new chip has been laid out.
        contactView.post(new Runnable() {
            @Override
            public void run() {
                resizeContactNameEditText(contactView);
            }
        });

        return contactView;
    }

}
