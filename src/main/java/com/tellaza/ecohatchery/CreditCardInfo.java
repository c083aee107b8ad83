/*
 * Collects the credit card number, verification number, card type and expiry month/year. Each
 * choice is mirrored into GlobalDataStore.creditCardDetailDataSet as the user makes it. The
 * purchase button starts a worker thread that copies the typed numbers into that same store, calls
 * EcoUtil.getPuchaseConfirmationInfo, and SAX-parses the response text with a ParserHandler while
 * GlobalDataStore.confirmationParser is set. When the worker finishes, it dismisses the processing
 * dialog and messages mHandler, which on the UI thread reads the first entry of
 * GlobalDataStore.confrmMsgDataArray to open either OrderConfirmationScreen or ErrorScreen. Stored
 * texts and spinner positions let the screen refill itself when reopened, including after
 * ErrorScreen's try-again button.
 */
package com.tellaza.ecohatchery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.tellaza.ecohatchery.util.EcoUtil;
import com.tellaza.ecohatchery.xmlparser.ParserHandler;
import com.flurry.android.FlurryAgent;

import java.io.StringReader;
import java.util.Calendar;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class CreditCardInfo extends Activity implements
        android.view.View.OnClickListener, TextView.OnEditorActionListener {

    private ImageButton back_tab;

    private ImageButton purchase_btn;

    private EditText cardno;

    private EditText verificationno;

    private TextView whatisthisText;

    /**
     * Holds the "what is this" help dialog; it is replaced on every showCustomDialog call and
     * dismissed from onClick when back_dialog is pressed.
     */
    private AlertDialog alert;

    /**
     * Close button inside the help dialog layout; onClick compares the clicked view against it, so
     * it refers to the button of the most recently built alert.
     */
    private Button back_dialog;

    /**
     * Processing dialog created by onCreateDialog for id 1; the purchase worker thread dismisses
     * it before posting its result to mHandler.
     */
    private ProgressDialog dialog;

    private Spinner cardtype;

    private Spinner month;

    private Spinner year;

    /**
     * Current year from Calendar, used as the first entry of the year spinner.
     */
    private int mYear;

    /**
     * Zero-based month from Calendar, 0 for January; it is only logged here.
     */
    private int mMonth;

    private ArrayAdapter<CharSequence> adapter;

    private ArrayAdapter<CharSequence> yearadapter;

    private ArrayAdapter<CharSequence> monthadapter;

    private String[] array_month;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        /* Set the layout of this screen */
        setContentView(R.layout.credit_card);

        // Short month names in calendar order, so spinner position p maps to month number p + 1.
        array_month = new String[12];

        array_month[0] = "Jan";
        array_month[1] = "Feb";
        array_month[2] = "Mar";
        array_month[3] = "Apr";
        array_month[4] = "May";
        array_month[5] = "Jun";
        array_month[6] = "Jul";
        array_month[7] = "Aug";
        array_month[8] = "Sep";
        array_month[9] = "Oct";
        array_month[10] = "Nov";
        array_month[11] = "Dec";

        /* Initialize views */
        TextView tv = (TextView) findViewById(R.id.title_textview);
        tv.setText(R.string.title_purchase);

        cardno = (EditText) findViewById(R.id.cardno);
        verificationno = (EditText) findViewById(R.id.verificationno);

        cardno.setOnClickListener(this);
        verificationno.setOnClickListener(this);

        whatisthisText = (TextView) findViewById(R.id.whatisthis);

        back_tab = (ImageButton) findViewById(R.id.back_tab);
        purchase_btn = (ImageButton) findViewById(R.id.purchase_btn);

        back_tab.setOnClickListener(this);
        purchase_btn.setOnClickListener(this);

        whatisthisText.setOnClickListener(this);

        cardtype = (Spinner) findViewById(R.id.cardtype);
        year = (Spinner) findViewById(R.id.year);
        month = (Spinner) findViewById(R.id.month);

        /*
         * Use the current year as the first entry of the year list
         */
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);

        Log.e("year", ":" + mYear);
        Log.e("month", ":" + mMonth);

        // Holds twenty-five expiry years: if the current year is Y, entries run from Y at index 0
        // to Y + 24 at index 24.
        String[] yyear = new String[25];
        yyear[0] = mYear + "";

        // Index 0 is already filled above, so the loop only writes indices 1 to 24.
        for (int i = 0; i < 25; i++) {
            if (i > 0)
                yyear[i] = (mYear + i) + "";
        }

        // Card type names come from the R.array.cardtype resource and are shown in the shared
        // spinnerrow layout.
        adapter = ArrayAdapter.createFromResource(this, R.array.cardtype,
                R.layout.spinnerrow);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cardtype.setAdapter(adapter);

        monthadapter = new ArrayAdapter<CharSequence>(this, R.layout.spinnerrow, array_month);
        monthadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        month.setAdapter(monthadapter);

        yearadapter = new ArrayAdapter<CharSequence>(this, R.layout.spinnerrow, yyear);
        yearadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        year.setAdapter(yearadapter);

        // Seeds the store with the spinners' current selections, the first entries on a fresh
        // adapter, so a value exists even if the user never touches a spinner.
        cardtype.getSelectedItem();
        Log.e("cardtype.getSelectedItem()", ":" + cardtype.getSelectedItem());
        GlobalDataStore.creditCardDetailDataSet
                .setCardType(cardtype.getSelectedItem().toString());

        year.getSelectedItem();
        GlobalDataStore.creditCardDetailDataSet
                .setCardYear(year.getSelectedItem().toString());

        month.getSelectedItem();
        // Stores the month as position + 1 without padding, so position 0 gives "1"; the month
        // listener below writes the zero-padded form.
        GlobalDataStore.creditCardDetailDataSet
                .setCardMonth((month.getSelectedItemPosition()+1) + "");

        // Both fields use the Done action so onEditorAction can hide the keyboard.
        cardno.setImeOptions(EditorInfo.IME_ACTION_DONE);
        cardno.setOnEditorActionListener(this);
        verificationno.setImeOptions(EditorInfo.IME_ACTION_DONE);
        verificationno.setOnEditorActionListener(this);

        // A non-null stored card number means details were entered earlier; the texts and the
        // three saved spinner positions are put back before the listeners are attached.
        if (GlobalDataStore.creditCardDetailDataSet.getCardNo() != null) {
            cardno.setText(GlobalDataStore.creditCardDetailDataSet.getCardNo());
            verificationno.setText(GlobalDataStore.creditCardDetailDataSet
                    .getCardVerifNo());
            int cardTypePos = GlobalDataStore.creditCardDetailDataSet
                    .getCardTypePosition();
            cardtype.setSelection(cardTypePos);
            int cardMonPos = GlobalDataStore.creditCardDetailDataSet
                    .getCardMonthPosition();
            month.setSelection(cardMonPos);
            int cardYearPos = GlobalDataStore.creditCardDetailDataSet
                    .getCardYearPosition();
            year.setSelection(cardYearPos);

        }

        // Each selection change records both the position, used to restore the spinner later, and
        // the displayed text, used as the card value.
        cardtype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {

                cardtype.getSelectedItem();
                Log.e("cardtype.getSelectedItem()", ":"
                        + cardtype.getSelectedItem());
                GlobalDataStore.creditCardDetailDataSet
                        .setCardTypePosition(cardtype.getSelectedItemPosition());
                GlobalDataStore.creditCardDetailDataSet
                        .setCardType(cardtype.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        month.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {
                month.getSelectedItem();
                Log.e("month.getSelectedItem()", ":"
                        + month.getSelectedItem());
                // Converts the zero-based position to a month number. For example, position 8
                // ("Sep") gives 9, stored as "09", and position 10 ("Nov") gives 11, stored as
                // "11".
                int monthVal = month.getSelectedItemPosition() + 1;
                GlobalDataStore.creditCardDetailDataSet
                        .setCardMonthPosition(month
                                .getSelectedItemPosition());
                if (monthVal < 10)
                    GlobalDataStore.creditCardDetailDataSet.setCardMonth("0"
                            + (monthVal));
                else
                    GlobalDataStore.creditCardDetailDataSet
                            .setCardMonth((monthVal) + "");
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Both the year position and its text are kept; the text is the year string taken from
        // yyear.
        year.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                    int arg2, long arg3) {
                year.getSelectedItem();
                Log.e("year.getSelectedItem()", ":"
                        + year.getSelectedItem());
                GlobalDataStore.creditCardDetailDataSet
                        .setCardYearPosition(year.getSelectedItemPosition());
                GlobalDataStore.creditCardDetailDataSet.setCardYear(year
                        .getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Set by ErrorScreen's try-again button; refills both number fields from the store.
        if (GlobalDataStore.tyrAgainClikStatus) {
            verificationno.setText(GlobalDataStore.creditCardDetailDataSet
                    .getCardVerifNo());
            cardno.setText(GlobalDataStore.creditCardDetailDataSet.getCardNo());
        }

        // Logs a Flurry analytics event each time the screen is created.
        FlurryAgent.onEvent("Purchase - Credit Card Details");

    }

    @Override
    protected void onPause() {
        super.onPause();

        /* Release the background bitmap and image buttons */
        EcoUtil.releaseBgMemory(this);
        EcoUtil.releaseImgBtnMemory(back_tab);
        EcoUtil.releaseImgBtnMemory(purchase_btn);

    }

    /**
     * Consumes Done, Go and Enter by hiding the soft keyboard for the field's window; returning
     * false for any other action leaves it to the default handling.
     */
    @Override
    public boolean onEditorAction(TextView text, int actionId, KeyEvent event) {

        boolean actionHandled = false;

        if ((actionId == EditorInfo.IME_ACTION_DONE)
                || (actionId == EditorInfo.IME_ACTION_GO)) {

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(text.getApplicationWindowToken(), 0);

            actionHandled = true;

        } else if ((event != null)
                && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

            // Covers input that arrives as an Enter key event rather than an editor action id;
            // event can be null for plain IME actions, hence the null check.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(text.getApplicationWindowToken(), 0);

            actionHandled = true;
        }

        return actionHandled;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

        // Clears the try-again flag, so a later visit refills the fields only if ErrorScreen sets
        // it again.
        if (v == purchase_btn) {
            /* Handle purchase request */

            GlobalDataStore.tyrAgainClikStatus = false;

            // Only emptiness is checked; any non-empty card and verification text proceed to the
            // network check.
            if (cardno.getText().length() > 0
                    && verificationno.getText().length() > 0) {

                if (!EcoUtil.isNetworkAvailable(this)) {
                    /* No network found, throw an error */
                    EcoUtil.showPopup(this, R.string.err_conn_title,
                            R.string.err_no_netowrk);
                } else {
                	
                	// Network and parsing run off the UI thread; results go back through mHandler,
                	// which runs on the UI thread where the next screen is started or a popup is
                	// shown.
                	Thread th = new Thread() {
                		
                		public void run () {
                			 GlobalDataStore.creditCardDetailDataSet.setCardVerifNo(verificationno
                                     .getText().toString());
                             GlobalDataStore.creditCardDetailDataSet.setCardNo(cardno.getText()
                                     .toString());
                			 
                			 // A null entity skips parsing entirely, so mHandler still gets
                			 // message 1 and decides from confrmMsgDataArray as it stands.
                			 HttpEntity resEntity = EcoUtil.getPuchaseConfirmationInfo(CreditCardInfo.this);
                      		
                             if(resEntity != null){
                               	
                          	   String temp;
								try {
									// Reads the whole response body into a string so it can be fed
									// to the SAX parser through a StringReader.
									temp = EntityUtils.toString(resEntity);
									
	                       		    SAXParserFactory spf = SAXParserFactory.newInstance();
	                       		    // Namespace-aware parsing means ParserHandler receives local
	                       		    // names and namespace URIs separately.
	                       		    spf.setNamespaceAware(true);
	                   		        SAXParser sp = spf.newSAXParser();
	
	                   		        // Get the XMLReader of the SAXParser we created
	                   		        XMLReader xr = sp.getXMLReader();
	                   		        // Do not resolve external entities in the server response
	                   		        try {
	                   		        	xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
	                   		        	xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	                   		        } catch (SAXException e) {
	                   		        	e.printStackTrace();
	                   		        }
	                   		        // Create a new ContentHandler and apply it to the XML-Reader
	                   		        ParserHandler myExampleHandler = new ParserHandler();
	                   		        xr.setContentHandler(myExampleHandler);
	                      		
	                   		        // An empty body is not parsed, and the confirmation list is
	                   		        // left as it was before this request.
	                   		        if(temp.length() > 0){
	                   		        	
	                   		       	    // The flag is set just before parsing and cleared after it
	                   		       	    // returns normally; the list is emptied so mHandler sees
	                   		       	    // only this response's values.
	                   		       	    GlobalDataStore.confirmationParser = true;
	                   		       	    GlobalDataStore.confrmMsgDataArray.clear();
	
	                   		       	    // Parse the xml-data from the response
	                   		       	    InputSource in = new InputSource();
	                   		       	    in.setCharacterStream(new StringReader(temp));
	                   		       	    xr.parse(in);
	                   		       	    // Parsing has finished.
	                   		       	    GlobalDataStore.confirmationParser = false;
	                   		        } 								
								} catch (Exception e) {
									e.printStackTrace();
								}
                            }
                             
                             // Runs whether or not parsing succeeded, since the exceptions above
                             // are caught and printed; the dialog is dismissed before the result
                             // is handled.
                             dialog.dismiss();
                             // Message 1 triggers MyHandler, which does not examine the what
                             // value.
                             mHandler.sendEmptyMessage(1);
                		}
                		
                	};
                	
                	// Shows the processing dialog built by onCreateDialog for id 1 before the worker,
                	// which dismisses it, starts.
                	showDialog(1);
                	th.start();
                }
            } else {
                /* Invalid data entered, throw an error */
                EcoUtil.showPopup(this, R.string.invalid_entry,
                        R.string.err_invalid_data);
            }
        } else if (v == back_tab) {
            /* Handle back navigation, finish the activity */
            finish();

        } else if (v == whatisthisText) {

            // Opens the help dialog built from R.layout.whatisthis.
            showCustomDialog();

        } else if (v == back_dialog) {

            alert.dismiss();

        }
    }

    /**
     * Only id 1 builds a dialog; the result is kept in the dialog field so the worker thread can
     * dismiss the same instance the user sees.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                dialog = EcoUtil.getProcessingDlg(this);
                break;
        }
        return dialog;
    }

    /**
     * Builds the help dialog with no title. It is not cancelable, so the back_dialog button wired
     * to onClick is the way to close it.
     */
    private void showCustomDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.whatisthis, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setCustomTitle(null);
        back_dialog = (Button) view.findViewById(R.id.back_dialog);
        back_dialog.setOnClickListener(this);
        builder.setView(view);
        alert = builder.create();
        alert.show();
    }

    /**
     * Runs on the UI thread because mHandler is created while the activity is constructed; it
     * picks the next screen from the first parsed confirmation value.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;

            if (GlobalDataStore.confrmMsgDataArray.size() > 0) {

                // A first value of exactly "1000", compared case-insensitively, opens
                // OrderConfirmationScreen and finishes this screen. Any other first value opens
                // ErrorScreen and keeps this screen on the back stack.
                if (GlobalDataStore.confrmMsgDataArray.get(0).equalsIgnoreCase(
                        "1000")) {
                    Intent main_intent = new Intent(CreditCardInfo.this,
                            OrderConfirmationScreen.class);
                    startActivity(main_intent);
                    finish();
                } else {
                    Intent main_intent = new Intent(CreditCardInfo.this,
                            ErrorScreen.class);
                    startActivity(main_intent);
                }
            } else {
                // An empty list, for example after a null entity, is reported as a network error.
                EcoUtil.showPopup(CreditCardInfo.this, R.string.err_conn_title,
                        R.string.err_no_netowrk);

            }
            super.handleMessage(msg);
        }
    }

    /**
     * Initialized at construction and shared with the worker thread, which calls sendEmptyMessage
     * on it.
     */
    private Handler mHandler = new MyHandler();
}
