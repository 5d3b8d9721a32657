/*
 * Stand-in for the vendored printer library's pairing screen: lists the bonded Bluetooth devices;
 * picking one makes it the paired printer and returns RESULT_OK.
 */
package com.gallato.benegold.print.ui;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.gallato.benegold.R;
import com.gallato.benegold.print.Printooth;

import java.util.ArrayList;

public class ScanningActivity extends AppCompatActivity {

    private ListView mLv_devices;
    private final ArrayList<BluetoothDevice> devices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanning);
        mLv_devices = findViewById(R.id.lv_activity_scanning_devices);

        ArrayList<String> names = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                devices.add(device);
                names.add(device.getName() + "\n" + device.getAddress());
            }
        }
        mLv_devices.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        mLv_devices.setOnItemClickListener((parent, view, position, id) -> {
            BluetoothDevice device = devices.get(position);
            Printooth.setPrinter(device.getName(), device.getAddress());
            setResult(RESULT_OK);
            finish();
        });
    }
}
