package com.melvaren.app.ui.devices;

import com.melvaren.app.R;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvaren.lib.modcore.model.PrinterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 打印机列表, 两种用法:
 * 已保存的打印机(行后跟三个添加入口: 2 蓝牙, 3 网络, 4 扫码云打印机);
 * 蓝牙设备(已连接设备和其他设备两组).
 * 类型0为打印机/设备行, 类型1为入口或分组标题.
 */
public class PrinterListAdapter extends BaseAdapter {

    public interface PrinterListAdapterListener {
        void onActionSelected(int type);

        void onPrinterClick(PrinterInfo printerInfo);
    }

    public interface OnDisconnectListener {
        void disconnectDevice(BluetoothDevice device);
    }

    public interface OnConnectListener {
        void connectDevice(BluetoothDevice device);
    }

    public interface OnDeviceSelectedListener {
        void onDeviceSelected(BluetoothDevice device);

        /** 点击"其他设备"标题行: 重新搜索 */
        void startSearch();
    }

    private static final String[] ACTION_NAMES = {"添加蓝牙打印机", "添加网络打印机", "扫码添加云打印机"};
    private static final int[] ACTION_TYPES = {2, 3, 4};

    private Context context;
    private ArrayList<PrinterInfo> printers;
    private List<BluetoothDevice> connectedDevices = new ArrayList<>();
    private List<BluetoothDevice> otherDevices = new ArrayList<>();
    private PrinterListAdapterListener listener;
    private OnDisconnectListener disconnectListener;
    private OnConnectListener connectListener;
    private OnDeviceSelectedListener deviceSelectedListener;

    /** 蓝牙设备列表 */
    public PrinterListAdapter(Context context) {
        this.context = context;
    }

    /** 已保存的打印机列表 */
    public PrinterListAdapter(Context context, List<PrinterInfo> printers, ListView listView) {
        this.context = context;
        this.printers = new ArrayList<>(printers);
    }

    public void setListener(PrinterListAdapterListener listener) {
        this.listener = listener;
    }

    public void setOnDisconnectListener(OnDisconnectListener listener) {
        this.disconnectListener = listener;
    }

    public void setOnConnectListener(OnConnectListener listener) {
        this.connectListener = listener;
    }

    public void setOnDeviceSelectedListener(OnDeviceSelectedListener listener) {
        this.deviceSelectedListener = listener;
    }

    public void setPrinters(List<PrinterInfo> printers) {
        this.printers = new ArrayList<>(printers);
        notifyDataSetChanged();
    }

    public ArrayList<PrinterInfo> getPrinters() {
        return printers;
    }

    /** 该行的打印机, 入口行为null */
    public PrinterInfo getPrinterInfo(int position) {
        return position >= 0 && position < printers.size() ? printers.get(position) : null;
    }

    public void setConnectedDevices(List<BluetoothDevice> devices) {
        this.connectedDevices = devices;
    }

    public void setOtherDevices(List<BluetoothDevice> devices) {
        this.otherDevices = devices;
    }

    private boolean isPrinterMode() {
        return printers != null;
    }

    @Override
    public int getCount() {
        if (isPrinterMode()) {
            return printers.size() + ACTION_NAMES.length;
        }
        return connectedDevices.size() + otherDevices.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        if (isPrinterMode()) {
            return position < printers.size() ? printers.get(position) : ACTION_NAMES[position - printers.size()];
        }
        if (position == 0) {
            return "已连接设备";
        }
        if (position <= connectedDevices.size()) {
            return connectedDevices.get(position - 1);
        }
        if (position == connectedDevices.size() + 1) {
            return "其他设备";
        }
        return otherDevices.get(position - connectedDevices.size() - 2);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof String ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        if (item instanceof String) {
            if (convertView == null) {
                convertView = View.inflate(context, isPrinterMode() ? R.layout.item_printer_action : R.layout.item_title, null);
            }
            TextView titleTv = (TextView) convertView.findViewById(isPrinterMode() ? R.id.printer_action_tv : R.id.item_title_tv);
            titleTv.setText((String) item);
            if (isPrinterMode()) {
                final int type = ACTION_TYPES[position - printers.size()];
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onActionSelected(type);
                        }
                    }
                });
            } else {
                convertView.setOnClickListener(position == 0 ? null : new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (deviceSelectedListener != null) {
                            deviceSelectedListener.startSearch();
                        }
                    }
                });
            }
            return convertView;
        }

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_printer, null);
        }
        TextView nameTv = (TextView) convertView.findViewById(R.id.printer_name_tv);
        TextView descTv = (TextView) convertView.findViewById(R.id.printer_desc_tv);
        TextView statusTv = (TextView) convertView.findViewById(R.id.printer_status_tv);
        if (item instanceof PrinterInfo) {
            bindPrinter((PrinterInfo) item, convertView, nameTv, descTv, statusTv);
        } else {
            bindDevice((BluetoothDevice) item, position <= connectedDevices.size(), convertView, nameTv, descTv, statusTv);
        }
        return convertView;
    }

    private void bindPrinter(final PrinterInfo info, View row, TextView nameTv, TextView descTv, TextView statusTv) {
        nameTv.setText(TextUtils.isEmpty(info.name) ? info.model : info.name);
        String desc;
        String status;
        switch (info.printerType) {
            case PrinterInfo.TYPE_BLUETOOTH:
                desc = "蓝牙 " + info.mac;
                status = info.status == PrinterInfo.STATUS_CONNECTED ? "断开" : "连接";
                break;
            case PrinterInfo.TYPE_NETWORK:
                desc = "网络 " + info.ip + ":" + info.port;
                status = info.status == PrinterInfo.STATUS_CONNECTED ? "断开" : "连接";
                break;
            case PrinterInfo.TYPE_CLOUD:
                desc = "云打印机 " + info.mac;
                status = info.status == PrinterInfo.STATUS_BINDED ? "解绑" : "未绑定";
                break;
            default:
                desc = "";
                status = "";
                break;
        }
        descTv.setText(desc);
        statusTv.setText(status);
        statusTv.setSelected(info.status == PrinterInfo.STATUS_CONNECTED || info.status == PrinterInfo.STATUS_BINDED);
        statusTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPrinterClick(info);
                }
            }
        });
        // 点击行进入打印机设置
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrinterSettingActivity.startWithPrinter(context, info);
            }
        });
    }

    private void bindDevice(final BluetoothDevice device, final boolean connected, View row,
                            TextView nameTv, TextView descTv, TextView statusTv) {
        String name = device.getName();
        nameTv.setText(TextUtils.isEmpty(name) ? device.getAddress() : name);
        descTv.setText(device.getAddress());
        statusTv.setText(connected ? "断开" : "连接");
        statusTv.setSelected(connected);
        statusTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connected) {
                    if (disconnectListener != null) {
                        disconnectListener.disconnectDevice(device);
                    }
                } else if (connectListener != null) {
                    connectListener.connectDevice(device);
                }
            }
        });
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceSelectedListener != null) {
                    deviceSelectedListener.onDeviceSelected(device);
                }
            }
        });
    }
}
