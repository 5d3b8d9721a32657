/*
 * Shows a monthly collection summary for the logged-in user and hands it on for printing. On
 * creation it binds the views and toolbar, then requests a JSON array from the monthly report
 * endpoint for the stored user name. The first element's loan totals, renewal totals and date fill
 * the value views and set the status flag. Pressing print works only while that flag is true: it
 * copies every shown text into static fields of TempPrintableData, starts PrintReportActivity and
 * closes this screen. A separate Bluetooth path (InitPrinter, IntentPrint, beginListenForData)
 * connects to a bonded device over RFCOMM channel 1, writes a string and logs the
 * newline-terminated lines the device sends back on a worker thread.
 */
package com.gallato.benegold.activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gallato.benegold.R;
import com.gallato.benegold.kotlinClass.PrintReportActivity;
import com.gallato.benegold.others.APILinks;
import com.gallato.benegold.parsers.GetDataParserArray;
import com.gallato.benegold.store.GlobalStore;
import com.gallato.benegold.util.TempPrintableData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonthlyCollectionReportActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    /**
     * Most values are heading/value pairs; only the date and the four total views are filled from
     * the response in this class, while titles, headings, address, phone and thank-you text come
     * from the layout and are read back when printing.
     */
    private TextView mTv_toolbarTitle, mTv_title, mTv_address, mTv_phone, mTv_summaryReportHeading,
            mTv_dateHeading, mTv_date, mTv_pygmyCollectionHeading, mTv_pygmyTotalTransactionHeading,
            mTv_pygmyTotalTransaction, mTv_pygmyTotalCollectionHeading, mTv_pygmyTotalCollection,
            mTv_loanCollectionHeading, mTv_loanTotalTransactionHeading, mTv_loanTotalTransaction,
            mTv_loanTotalCollectionHeading, mTv_loanTotalCollection, mTv_thankYou;
    private Button mBtn_print;

    // Printing
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Set by InitPrinter and used by IntentPrint; the socket's streams are also read by the worker
     * thread started in beginListenForData.
     */
    private BluetoothSocket socket;
    private BluetoothDevice bluetoothDevice;
    private OutputStream outputStream;
    private InputStream inputStream;
    private Thread workerThread;
    /**
     * Holds the bytes of the line currently being received; readBufferPosition is the next free
     * index and drops back to 0 after each newline.
     */
    private byte[] readBuffer;
    private int readBufferPosition;
    /**
     * Volatile because the worker thread sets it on an IOException, while beginListenForData
     * clears it from the calling thread before starting the loop.
     */
    private volatile boolean stopWorker;
    /**
     * Accumulates error text across calls; each failure appends, so a toast shows every message
     * gathered since the activity was created, not just the latest.
     */
    private String value = "";

    /**
     * True only after a non-empty response; it gates the print button, and stays false until data
     * arrives because the request is asynchronous.
     */
    private boolean status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setViewReferences, since findViewById searches this
        // content view.
        setContentView(R.layout.activity_monethly_collection_report);

        // Views are looked up first because both following calls use the fields they fill.
        setViewReferences();
        bindEventHandlers();
        setupToolbar();

        // For printing
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Sent after the views exist because the callback writes to them; the user name is
        // appended directly to the endpoint string with no separator added here.
        getMonthlyDetails(APILinks.GET_MONTHLY_REPORT + GlobalStore.GlobalValue.getUserName());
    }

    private void getMonthlyDetails(String url) {
        new GetDataParserArray(this, url, true, new GetDataParserArray.OnGetResponseListener() {
            @Override
            public void onGetResponse(JSONArray response) {
                // A null response returns early, leaving status and every view as they were, so an
                // earlier successful load still allows printing.
                if (response == null) {
                    return;
                }

                if (response.length() > 0) {
                    // Status is set before parsing, so if a key is missing the catch leaves the
                    // views set so far filled and printing still enabled.
                    status = true;
                    try {
                        // Only the first element is read; any further elements are ignored.
                        JSONObject jsonObject = response.getJSONObject(0);
                        // Counts go through getInt and "" concatenation, totals through getDouble,
                        // so a total of 1500 shows as "1500.0".
                        mTv_loanTotalTransaction.setText(jsonObject.getInt("tLoanTransaction") + "");
                        mTv_loanTotalCollection.setText(String.valueOf(jsonObject.getDouble("tLoanCollection")));
                        // The pygmy views take the tRenew keys from the response.
                        mTv_pygmyTotalTransaction.setText(jsonObject.getInt("tRenewTransaction") + "");
                        mTv_pygmyTotalCollection.setText(String.valueOf(jsonObject.getDouble("tRenewCollection")));
                        mTv_date.setText(jsonObject.getString("currentDate"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // An empty array turns printing off, even if an earlier response had turned it
                    // on.
                    status = false;
                }
            }
        });
    }

    private void setViewReferences() {
        mToolbar = findViewById(R.id.custom_toolbar);
        mTv_toolbarTitle = findViewById(R.id.toolbar_title);
        mTv_title = findViewById(R.id.tv_activity_monthly_report_nidhi_title);
        mTv_address = findViewById(R.id.tv_activity_monthly_report_address);
        mTv_phone = findViewById(R.id.tv_activity_monthly_report_phone);
        mTv_summaryReportHeading = findViewById(R.id.tv_activity_monthly_report_summary_report_heading);
        mTv_dateHeading = findViewById(R.id.tv_activity_monthly_report_date_heading);
        mTv_date = findViewById(R.id.tv_activity_monthly_report_date);
        mTv_pygmyCollectionHeading = findViewById(R.id.tv_activity_monthly_report_pygmy_collection);
        mTv_pygmyTotalTransactionHeading = findViewById(R.id.tv_activity_monthly_report_total_transaction_heading_pygmy);
        mTv_pygmyTotalTransaction = findViewById(R.id.tv_activity_monthly_report_total_transaction_pygmy);
        mTv_pygmyTotalCollectionHeading = findViewById(R.id.tv_activity_monthly_report_total_collection_heading_pygmy);
        mTv_pygmyTotalCollection = findViewById(R.id.tv_activity_monthly_report_total_collection_pygmy);
        mTv_loanCollectionHeading = findViewById(R.id.tv_activity_monthly_report_loan_collection_heading);
        mTv_loanTotalTransactionHeading = findViewById(R.id.tv_activity_monthly_report_total_transaction_heading_loan);
        mTv_loanTotalTransaction = findViewById(R.id.tv_activity_monthly_report_total_transaction_loan);
        mTv_loanTotalCollectionHeading = findViewById(R.id.tv_activity_monthly_report_total_collection_heading_loan);
        mTv_loanTotalCollection = findViewById(R.id.tv_activity_monthly_report_total_collection_loan);
        mBtn_print = findViewById(R.id.btn_activity_monthly_report_print);
        mTv_thankYou = findViewById(R.id.tv_activity_monthly_report_thank_you);
    }

    private void bindEventHandlers() {
        mBtn_print.setOnClickListener(this);
    }

    private void setupToolbar() {
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false); // disable the default title element here (for centered title)
            // The up arrow shown here is handled in onOptionsItemSelected under android.R.id.home.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            mTv_toolbarTitle.setText("Monthly collection");
        }
    }

    @Override
    public void onClick(View view) {
        // Compared by identity; the print button is the only view registered with this listener.
        if (view == mBtn_print) {
            if (status) {
                printString();
            } else {
                Toast.makeText(this, "Nothing to print", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds each printed line from the current view texts, joining heading and value with a
     * space: heading "Total transaction" with value "12" gives "Total transaction 12".
     */
    private void printString() {
        // Report title
        String reportTitle = mTv_title.getText().toString();

        // Address
        String address = mTv_address.getText().toString();

        // Phone
        String phone = mTv_phone.getText().toString();

        // Summary Report heading
        String summaryReportHeading = mTv_summaryReportHeading.getText().toString();

        // Date heading and Date
        String strDate = mTv_dateHeading.getText().toString() + " " + mTv_date.getText().toString();

        // Pygmy
        String pygmy = mTv_pygmyCollectionHeading.getText().toString();

        // Pygmy total transaction data
        String pygmyTotalTransactionData = mTv_pygmyTotalTransactionHeading.getText().toString() + " " + mTv_pygmyTotalTransaction.getText().toString();

        // Pygmy total collection data
        String pygmyTotalCollectionData = mTv_pygmyTotalCollectionHeading.getText().toString() + " " + mTv_pygmyTotalCollection.getText().toString();

        // Loan
        String loan = mTv_loanCollectionHeading.getText().toString();

        // Loan total transaction data
        String loanTotalTransactionData = mTv_loanTotalTransactionHeading.getText().toString() + " " + mTv_loanTotalTransaction.getText().toString();

        // Loan total collection data
        String loanTotalCollectionData = mTv_loanTotalCollectionHeading.getText().toString() + " " + mTv_loanTotalCollection.getText().toString();

        // Thank you
        String thankYou = mTv_thankYou.getText().toString();

        // These are static fields, so the text remains after this activity finishes; each value
        // ends in newlines, and every extra "\n" adds one blank line on the printout.
        TempPrintableData.COMPANY_NAME = "EXAMPLE SAVINGS" + "\n";
        TempPrintableData.LTD = "LTD" + "\n" + "\n";
        TempPrintableData.ADDRESS = address + "\n";
        TempPrintableData.PHONE = phone + "\n" + "\n";
        // A dashed rule separates each block; the trailing "\n\n" on some rules leaves a blank
        // line before the next block.
        TempPrintableData.HEADING_DASH_ONE = "------------------------------" + "\n";
        TempPrintableData.REPORT_HEADING = summaryReportHeading + "\n";
        TempPrintableData.HEADING_DASH_TWO = "------------------------------" + "\n";
        TempPrintableData.DATE = strDate + "\n" + "\n";
        TempPrintableData.HEADING_DASH_THREE = "------------------------------" + "\n";
        TempPrintableData.PYGMY_HEADING = pygmy + "\n";
        TempPrintableData.HEADING_DASH_FOUR = "------------------------------" + "\n" + "\n";
        TempPrintableData.PYGMY_TRANSACTION = pygmyTotalTransactionData + "\n";
        TempPrintableData.PYGMY_COLLECTION = pygmyTotalCollectionData + "\n" + "\n";
        TempPrintableData.HEADING_DASH_FIVE = "------------------------------" + "\n";
        TempPrintableData.LOAN_HEADING = loan + "\n";
        TempPrintableData.HEADING_DASH_SIX = "------------------------------" + "\n" + "\n";
        TempPrintableData.LOAN_TRANSACTION = loanTotalTransactionData + "\n";
        TempPrintableData.LOAN_COLLECTION = loanTotalCollectionData + "\n" + "\n" + "\n";
        TempPrintableData.HEADING_DASH_SEVEN = "------------------------------" + "\n" + "\n";
        TempPrintableData.THANK_YOU = thankYou + "\n" + "\n" + "\n" + "\n";

        // The fields above must be assigned before this start, because this activity passes no
        // extras and finishes right away.
        Intent intentPrint = new Intent(this, PrintReportActivity.class);
        startActivity(intentPrint);

        // Finishing removes this screen from the back stack, so leaving the print screen does not
        // return here; the transition call after it sets the fade animation.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Produces the whole receipt as one string in the same order as printString, but with
     * tab-indented titles and headings, and also assigns TempPrintableData.COMPANY_NAME.
     */
    private String getStringForPrint() {
        String temp = "";

        // Report title
        String reportTitle = mTv_title.getText().toString();

        // Address
        String address = mTv_address.getText().toString();

        // Phone
        String phone = mTv_phone.getText().toString();

        // Summary Report heading
        String summaryReportHeading = mTv_summaryReportHeading.getText().toString();

        // Date heading and Date
        String strDate = mTv_dateHeading.getText().toString() + " " + mTv_date.getText().toString();

        // Pygmy
        String pygmy = mTv_pygmyCollectionHeading.getText().toString();

        // Pygmy total transaction data
        String pygmyTotalTransactionData = mTv_pygmyTotalTransactionHeading.getText().toString() + " " + mTv_pygmyTotalTransaction.getText().toString();

        // Pygmy total collection data
        String pygmyTotalCollectionData = mTv_pygmyTotalCollectionHeading.getText().toString() + " " + mTv_pygmyTotalCollection.getText().toString();

        // Loan
        String loan = mTv_loanCollectionHeading.getText().toString();

        // Loan total transaction data
        String loanTotalTransactionData = mTv_loanTotalTransactionHeading.getText().toString() + " " + mTv_loanTotalTransaction.getText().toString();

        // Loan total collection data
        String loanTotalCollectionData = mTv_loanTotalCollectionHeading.getText().toString() + " " + mTv_loanTotalCollection.getText().toString();

        // Thank you
        String thankYou = mTv_thankYou.getText().toString();

        TempPrintableData.COMPANY_NAME = "EXAMPLE SAVINGS" + "\n";
        TempPrintableData.COMPANY_NAME = "\tLTD" + "\n" + "\n";
        TempPrintableData.COMPANY_NAME = "\t" + address + "\n";
        TempPrintableData.COMPANY_NAME = "\t" + phone + "\n" + "\n";
        TempPrintableData.COMPANY_NAME = "------------------------------" + "\n";
        TempPrintableData.COMPANY_NAME = "\t" + summaryReportHeading + "\n";
        TempPrintableData.COMPANY_NAME = "------------------------------" + "\n";
        TempPrintableData.COMPANY_NAME = "\t" + strDate + "\n" + "\n";
        TempPrintableData.COMPANY_NAME = "------------------------------" + "\n";
        TempPrintableData.COMPANY_NAME = "\t" + pygmy + "\n";
        TempPrintableData.COMPANY_NAME = "------------------------------" + "\n" + "\n";
        TempPrintableData.COMPANY_NAME = pygmyTotalTransactionData + "\n";
        TempPrintableData.COMPANY_NAME = pygmyTotalCollectionData + "\n" + "\n";
        TempPrintableData.COMPANY_NAME = "------------------------------" + "\n";
        TempPrintableData.COMPANY_NAME = "\t" + loan + "\n";
        TempPrintableData.COMPANY_NAME = "------------------------------" + "\n" + "\n";
        TempPrintableData.COMPANY_NAME = loanTotalTransactionData + "\n";
        TempPrintableData.COMPANY_NAME = loanTotalCollectionData + "\n" + "\n" + "\n";
        TempPrintableData.COMPANY_NAME = "------------------------------" + "\n" + "\n";
        TempPrintableData.COMPANY_NAME = "\t" + thankYou + "\n" + "\n" + "\n" + "\n";

        // The text is built by appending in print order; a tab prefix indents the title rows,
        // while the total lines stay flush left.
        temp += "EXAMPLE SAVINGS" + "\n";
        temp += "\tLTD" + "\n" + "\n";
        temp += "\t" + address + "\n";
        temp += "\t" + phone + "\n" + "\n";
        temp += "------------------------------" + "\n";
        temp += "\t" + summaryReportHeading + "\n";
        temp += "------------------------------" + "\n";
        temp += "\t" + strDate + "\n" + "\n";
        temp += "------------------------------" + "\n";
        temp += "\t" + pygmy + "\n";
        temp += "------------------------------" + "\n" + "\n";
        temp += pygmyTotalTransactionData + "\n";
        temp += pygmyTotalCollectionData + "\n" + "\n";
        temp += "------------------------------" + "\n";
        temp += "\t" + loan + "\n";
        temp += "------------------------------" + "\n" + "\n";
        temp += loanTotalTransactionData + "\n";
        temp += loanTotalCollectionData + "\n" + "\n" + "\n";
        temp += "------------------------------" + "\n" + "\n";
        temp += "\t" + thankYou + "\n" + "\n" + "\n" + "\n";

        return temp;
    }

    // Method for printing
    public void IntentPrint(String value) {

        // getBytes uses the platform default charset, so the bytes sent match that encoding.
        byte[] len = value.getBytes();

        byte[] buffer = new byte[]{(byte) 0xAA, 0x55, 2, 0};

        buffer[3] = (byte) len.length;

        // InitPrinter opens the socket and streams; if it returns early or fails, the stream
        // fields keep any earlier value, and a null one makes the write below throw into the
        // catch.
        InitPrinter();

        try {

            outputStream.write(value.getBytes());

            // The stream and socket are closed after one write, so every print call has to connect
            // again through InitPrinter.
            outputStream.close();

            socket.close();

        } catch (Exception e) {

            // The error is appended to the shared text and the full accumulated message is shown
            // in a long toast.
            this.value += e.toString() + "\n" + "Excep IntentPrint " + "\n";

            Toast.makeText(getApplicationContext(), this.value, Toast.LENGTH_LONG).show();
        }
    }

    /*
     * Reads data sent back by the printer on a worker thread and logs each newline-terminated line.
     * */
    public void beginListenForData() {
        try {
            // The Handler is bound to the calling thread's looper, so the calling thread must have
            // one; logging is posted back there.
            final Handler handler = new Handler();
            final byte delimiter = 10; //This is the ASCII code for a newline character

            // Reset before the thread starts so a new connection begins with an empty line buffer.
            stopWorker = false;
            readBufferPosition = 0;
            readBuffer = new byte[1024];

            workerThread = new Thread(new Runnable() {
                public void run() {
                    // Polls available() rather than blocking in read, and spins until the thread
                    // is interrupted or stopWorker is set.
                    while (!Thread.currentThread().isInterrupted() && !stopWorker) {
                        try {
                            int bytesAvailable = inputStream.available();
                            if (bytesAvailable > 0) {
                                byte[] packetBytes = new byte[bytesAvailable];
                                // Only bytesAvailable bytes are then scanned, one at a time,
                                // against the newline delimiter.
                                inputStream.read(packetBytes);
                                for (int i = 0; i < bytesAvailable; i++) {
                                    byte b = packetBytes[i];
                                    if (b == delimiter) {
                                        // The newline itself is never stored: bytes 'O','K','\n'
                                        // yield "OK", and the position then returns to 0 for the
                                        // next line.
                                        byte[] encodedBytes = new byte[readBufferPosition];
                                        System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                        final String data = new String(encodedBytes, "US-ASCII");
                                        readBufferPosition = 0;
                                        // The decoded line is final so the posted Runnable can log
                                        // it on the Handler's thread.
                                        handler.post(new Runnable() {
                                            public void run() {
                                                Log.d("e", data);
                                            }
                                        });
                                    } else {
                                        readBuffer[readBufferPosition++] = b;
                                    }
                                }
                            }
                        } catch (IOException ex) {
                            // Any read failure, such as the connection closing, ends the loop for
                            // good; a new call to beginListenForData is needed to listen again.
                            stopWorker = true;
                        }
                    }
                }
            });
            workerThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // method for making connectivity with printer
    public void InitPrinter() {
        try {
            // enable blue-tooth of your device
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBT, 0);
            }

            // get all blue-tooth devices
            Set<BluetoothDevice> paired_devices = bluetoothAdapter.getBondedDevices();

            // Every bonded device is assigned in turn, so bluetoothDevice ends as the last one in
            // the set's iteration order, which the Set does not define.
            if (paired_devices.size() > 0) {
                // the last paired device is used as the printer
                for (BluetoothDevice device : paired_devices) {
                    device.getName();
                    bluetoothDevice = device;
                }
            } else {
                // Returning here skips socket creation, so outputStream and socket keep the values
                // from any earlier connection.
                value += "No Devices found";

                Toast.makeText(getApplicationContext(), value, Toast.LENGTH_LONG).show();

                return;
            }

            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"); //Standard SerialPortService ID

            // createRfcommSocket(int) is not part of the public SDK, so it is reached by
            // reflection and called with RFCOMM channel 1.
            socket = (BluetoothSocket) bluetoothDevice.getClass().getMethod("createRfcommSocket", int.class).invoke(bluetoothDevice, 1);

            // connect blocks until the link is up or throws, on whatever thread called
            // IntentPrint.
            socket.connect();

            outputStream = socket.getOutputStream();

            inputStream = socket.getInputStream();

            // Listening starts only after both streams exist, since the worker thread reads
            // inputStream immediately.
            beginListenForData();

        } catch (Exception e) {
            // Any failure, including the reflection call or connect, is appended to the shared
            // text and shown in a toast.
            value += e.toString() + "\n" + " InitPrinter " + "\n";

            Toast.makeText(getApplicationContext(), value, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens ArrangerStatementActivity explicitly instead of popping the back stack, then
        // finishes this screen with the same fade.
        startActivity(new Intent(this, ArrangerStatementActivity.class));

        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar up arrow is handled here; every other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                startActivity(new Intent(this, ArrangerStatementActivity.class));

                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
