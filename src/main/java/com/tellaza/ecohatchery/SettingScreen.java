/*
 * Collects a zip code and looks it up before moving on to ZipCodeInputScreen. The lookup goes
 * through XMLParser on a background thread while a processing dialog is shown. The result is read
 * from GlobalDataStore.zipcodeDataArray. On success, "zipcode", "kwh" and "lbkwh" are saved to
 * Preferences. An empty result shows an error popup and keeps this screen. Any exception opens
 * ZipCodeInputScreen with "use_avg_cost" set instead. The back and home tabs call
 * EcoUtil.sendEmailUpdate with an empty body before leaving.
 */
package com.tellaza.ecohatchery;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tellaza.ecohatchery.util.EcoConstants;
import com.tellaza.ecohatchery.util.EcoUtil;
import com.tellaza.ecohatchery.xmlparser.XMLParser;

public class SettingScreen extends Activity implements View.OnClickListener, TextView.OnEditorActionListener {
    private EditText zipcode_edit_text;
    /**
     * Created in onCreateDialog and dismissed by the lookup thread, so both the UI thread and the
     * worker use this field.
     */
    private ProgressDialog dialog;
    private ImageButton next_btn, back_tab, question_tab, home_tab;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settingscreen);
        
        //Setting the font to the this layout screen title and description.
        TextView title_text = (TextView) findViewById(R.id.title_textview);
        title_text.setText(R.string.title_settings);
        EcoUtil.setFont(this, title_text, EcoUtil.FONT_TAHOMA_BOLD);
        
        EcoUtil.setFont(this, (TextView) findViewById(R.id.settings_desc), EcoUtil.FONT_ARIAL);
        
        zipcode_edit_text = (EditText) findViewById(R.id.zipcode_edit_text);
        next_btn = (ImageButton) findViewById(R.id.next_btn);
        home_tab = (ImageButton) findViewById(R.id.home_tab);
        
        // Pre-fills the field with the last code kept in GlobalDataStore.
        zipcode_edit_text.setText(GlobalDataStore.postalCode);
        zipcode_edit_text.setOnClickListener(this);
        next_btn.setOnClickListener(this);
        home_tab.setOnClickListener(this);
        back_tab = (ImageButton) findViewById(R.id.back_tab);
        question_tab = (ImageButton) findViewById(R.id.question_tab);
        back_tab.setOnClickListener(this);
        question_tab.setOnClickListener(this);
        // The Done action is caught by onEditorAction, which only hides the keyboard; it does not
        // start a lookup.
        zipcode_edit_text.setImeOptions(EditorInfo.IME_ACTION_DONE);
        zipcode_edit_text.setOnEditorActionListener(this);
    }
    
    protected void onPause() {
        super.onPause();
        // Release the Memory used by Views.
    	EcoUtil.releaseBgMemory(this);
    	EcoUtil.releaseImgBtnMemory(next_btn);
    	EcoUtil.releaseImgBtnMemory(back_tab);
    	EcoUtil.releaseImgBtnMemory(question_tab);
    	EcoUtil.releaseImgBtnMemory(home_tab);
    	
    	EcoUtil.releaseViewMemory(zipcode_edit_text);
    }
    
    public void onClick(View v) {
        if (v == next_btn) {
            zipcode_edit_text.getText().toString();
            // Only the length is checked. Empty input shows err_zipcode_unavailable, 1–4
            // characters show err_invalid_zipcode (so "9021" is rejected), and 5 or more (such as
            // "90210") start the lookup.
            if (zipcode_edit_text.getText().toString().length() > 0) {
                if (zipcode_edit_text.getText().toString().length() <= 4) {
                    EcoUtil.showPopup(this, R.string.invalid_entry, R.string.err_invalid_zipcode);
                } else {
                    // Shows the processing dialog that onCreateDialog builds for id 1.
                    showDialog(1);
                    GlobalDataStore.postalCode = zipcode_edit_text.getText().toString();
                    // Cleared so a previous result cannot be mistaken for this lookup's. If the
                    // lookup leaves it null, the isEmpty call below throws, and the catch branch
                    // handles it like any other failure.
                    GlobalDataStore.zipcodeDataArray = null;
                    // The network lookup runs off the UI thread. The error popup is therefore
                    // posted back with runOnUiThread, since views may only be touched on the UI
                    // thread.
                    Thread th = new Thread() {

                        public void run() {
                            try {
                                XMLParser parseXML = new XMLParser();

                                parseXML.getParsingData(SettingScreen.this.getBaseContext(),
                                        GlobalDataStore.postalCode, EcoUtil.URL_ZIP_DATA);

                                // An empty list means the code was not found: a popup is shown and
                                // the user stays on this screen.
                                if (GlobalDataStore.zipcodeDataArray.isEmpty()) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            EcoUtil.showPopup(SettingScreen.this, R.string.invalid_entry, R.string.err_zipcode);
                                        }
                                    });
                                } else {
                                    // Index 0 is saved as "kwh" (electricity cost) and index 1 as
                                    // "lbkwh". A list with only one entry would throw on get(1)
                                    // and take the catch branch.
                                    Preferences Prefs = Preferences.getInstance(SettingScreen.this.getBaseContext());

                                    Prefs.addOrUpdateString("zipcode", GlobalDataStore.postalCode);
                                    Prefs.addOrUpdateString("kwh", GlobalDataStore.zipcodeDataArray.get(0));
                                    Prefs.addOrUpdateString("lbkwh", GlobalDataStore.zipcodeDataArray.get(1));

                                    Intent main_intent;
                                    main_intent = new Intent(SettingScreen.this.getBaseContext(),ZipCodeInputScreen.class);
                                    startActivity(main_intent);
                                    finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Intent main_intent = new Intent(SettingScreen.this.getBaseContext(),ZipCodeInputScreen.class);
                                main_intent.putExtra("use_avg_cost", true);
                                startActivity(main_intent);
                                finish();
                            }
                            // Reached after both the success and not-found paths, and also after
                            // the catch, so the dialog is closed in every case.
                            dialog.dismiss();
                        }
                    };

                    th.start();
                    showDialog(1);

                }
            } else {
                EcoUtil.showPopup(this, R.string.invalid_entry, R.string.err_zipcode_unavailable);
            }

        } else if (v == zipcode_edit_text) {
            GlobalDataStore.postalCode = zipcode_edit_text.getText().toString();

        } else if (v == back_tab) {
            // The back tab sends an email update with an empty body and then closes this screen.
            String bodystr = "";
            EcoUtil.sendEmailUpdate(this, bodystr);
            finish();
        } else if (v == question_tab) {

            EcoUtil.showInfo(this, EcoConstants.ZIP_CODE_INFO);

        } else if (v == home_tab) {
            String bodystr = "";
            EcoUtil.sendEmailUpdate(this, bodystr);
            EcoUtil.handleHomeTab(this, this);
        }

    }

    /**
     * Any dialog still showing is dismissed and dropped first. For id 1 a fresh processing dialog
     * is built; for any other id, the current field is returned, which is null after that reset.
     */
    protected Dialog onCreateDialog(int id) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        switch (id) {

        case 1:
            dialog = EcoUtil.getProcessingDlg(this);
            break;

        }
        return dialog;
    }

    /**
     * Done, Go or a hardware Enter hides the keyboard and consumes the event; any other action
     * returns false so the default handling applies.
     */
    public boolean onEditorAction(TextView text, int actionId, KeyEvent event) {
        boolean handled = false;
        if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_GO)
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(text.getApplicationWindowToken(), 0);
            handled = true;
        }
        return handled;
    }
    
}
