/*
 * Builds the device model picker as a RecyclerView with three kinds of row: header rows, rows
 * holding up to two Bluetooth-capable models, and rows holding one other model. The constructor
 * walks DeviceModel.values() once, filtered by the locale's country, and records in indexRow the
 * model ordinal that starts each row. Binding, view typing and taps all resolve a position through
 * indexRow and then indexList, and the second cell of a Bluetooth row is taken as the next
 * ordinal. Tapping a model saves it as the last chosen model and sets BaseActivity's Bluetooth
 * flag from it. It then opens the connect screen for Bluetooth models or the dashboard otherwise.
 */
package com.gardanor.homelight.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardanor.homelight.R;
import com.gardanor.homelight.activity.BaseActivity;
import com.gardanor.homelight.activity.ConnectActivity;
import com.gardanor.homelight.activity.DashboardActivity;
import com.gardanor.homelight.helper.PreferencesHelper;
import com.gardanor.homelight.model.DeviceModel;

import java.util.ArrayList;

public class SelectModelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    public static final int HEADER = 0;
    public static final int BLUETOOTH = 1;
    public static final int NOTBLUETOOTH = 2;
    /**
     * Country code of the configured locale, read once; "AU" and "NZ" select a different model set
     * and single-model Bluetooth rows.
     */
    private String locale;
    /**
     * Alternates across paired models while rows are built: false means the next Bluetooth model
     * starts a new row.
     */
    private boolean pair = false;
    /**
     * Receives every ordinal from 0 to n-1 in order on both constructor branches, so
     * indexList.get(k) equals k.
     */
    private ArrayList<Integer> indexList = new ArrayList<>();
    /**
     * One entry per adapter position: the ordinal of the model or header that the row shows first.
     */
    private ArrayList<Integer> indexRow = new ArrayList<>();

    private Context mContext;

    public class ViewHolderHeader extends RecyclerView.ViewHolder {
        private ImageView bluetoothLogo;

        public ViewHolderHeader(View v) {
            super(v);
            bluetoothLogo = (ImageView) v.findViewById(R.id.bluetoothLogo);
        }
    }

    public class ViewHolderBluetoothDevice extends RecyclerView.ViewHolder {
        private TextView deviceName;
        private ImageView deviceImage;
        private ImageView bluetoothLogo;
        private TextView deviceName2;
        private ImageView deviceImage2;
        private ImageView bluetoothLogo2;

        public ViewHolderBluetoothDevice(View v) {
            super(v);
            deviceName = (TextView) v.findViewById(R.id.device_name);
            // The typeface is loaded from assets each time a holder is created.
            Typeface type = Typeface.createFromAsset(mContext.getAssets(), "fonts/HelveticaNeueLTCom-Th.ttf");
            deviceName.setTypeface(type);
            deviceImage = (ImageView) v.findViewById(R.id.device_image);
            bluetoothLogo = (ImageView) v.findViewById(R.id.bluetooth_logo);

            deviceImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getPosition() is this holder's adapter position, mapped through indexRow to
                    // the ordinal of the left cell's model.
                    BaseActivity.setIsBluetoothDevice(DeviceModel.values()[indexList.get(indexRow.get(getPosition()))].isConnected());
                    PreferencesHelper.setLastDeviceModel(mContext, DeviceModel.values()[indexList.get(indexRow.get(getPosition()))].getNameId());
                    if(DeviceModel.values()[indexList.get(indexRow.get(getPosition()))].isConnected()) {
                        BaseActivity.startActivity(mContext, ConnectActivity.class);
                    } else {
                       BaseActivity.startActivity(mContext, DashboardActivity.class);
                    }
                }
            });

            deviceName2 = (TextView) v.findViewById(R.id.device_name2);
            deviceName2.setTypeface(type);
            deviceImage2 = (ImageView) v.findViewById(R.id.device_image2);
            bluetoothLogo2 = (ImageView) v.findViewById(R.id.bluetooth_logo2);

            deviceImage2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same steps as the left cell, but with the ordinal after the row's first one.
                    BaseActivity.setIsBluetoothDevice(DeviceModel.values()[indexList.get(indexRow.get(getPosition()) + 1)].isConnected());
                    PreferencesHelper.setLastDeviceModel(mContext, DeviceModel.values()[indexList.get(indexRow.get(getPosition()) + 1)].getNameId());
                    if(DeviceModel.values()[indexList.get(indexRow.get(getPosition()) + 1)].isConnected()) {
                        BaseActivity.startActivity(mContext, ConnectActivity.class);
                    } else {
                        BaseActivity.startActivity(mContext, DashboardActivity.class);
                    }
                }
            });
        }
    }

    public class ViewHolderNotBluetoothDevice extends RecyclerView.ViewHolder {
        private TextView deviceName;
        private ImageView deviceImage;

        public ViewHolderNotBluetoothDevice(View v) {
            super(v);
            deviceName = (TextView) v.findViewById(R.id.device_name);
            Typeface type = Typeface.createFromAsset(mContext.getAssets(), "fonts/HelveticaNeueLTCom-Th.ttf");
            deviceName.setTypeface(type);
            deviceImage = (ImageView) v.findViewById(R.id.device_image);
            deviceImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseActivity.setIsBluetoothDevice(DeviceModel.values()[indexList.get(indexRow.get(getPosition()))].isConnected());
                    PreferencesHelper.setLastDeviceModel(mContext, DeviceModel.values()[indexList.get(indexRow.get(getPosition()))].getNameId());
                    if(DeviceModel.values()[indexList.get(indexRow.get(getPosition()))].isConnected()) {
                        BaseActivity.startActivity(mContext, ConnectActivity.class);
                    } else {
                        BaseActivity.startActivity(mContext, DashboardActivity.class);
                    }
                }
            });
        }
    }

    public SelectModelAdapter(final Context context) {
        mContext=context;
        locale = context.getResources().getConfiguration().locale.getCountry();
        // In Australia and New Zealand only models marked isNotEurope get rows; elsewhere every
        // model except the one named R.string.G931A does.
        if(locale.equals("AU") || locale.equals("NZ")){
            for (int i = 0; i < DeviceModel.values().length; i++) {
                if (DeviceModel.values()[i].isNotEurope()) {
                    // Connected, non-header models share rows two at a time, and only the first of
                    // each pair adds a row.
                    if (DeviceModel.values()[i].isConnected() && !DeviceModel.values()[i].isHeader()) {
                        if (!pair) {
                            indexRow.add(i);
                            pair = true;
                        } else {
                            pair = false;
                        }
                    } else {
                        indexRow.add(i);
                    }
                }
                // Added whether or not the model got a row, which keeps indexList aligned with the
                // ordinals.
                indexList.add(i);
            }
        }else{
            for (int i = 0; i < DeviceModel.values().length; i++) {
                if(DeviceModel.values()[i].getNameId()==R.string.G931A) {
                } else {
                    // Example: with ordinal 0 a header, 1 and 2 Bluetooth and 3 not Bluetooth,
                    // indexRow becomes [0, 1, 3], and row 1 shows ordinals 1 and 2.
                    if (DeviceModel.values()[i].isConnected() && !DeviceModel.values()[i].isHeader()) {
                        if (!pair) {
                            indexRow.add(i);
                            pair = true;
                        } else {
                            pair = false;
                        }
                    } else {
                        indexRow.add(i);
                    }
                }
                indexList.add(i);
            }
        }

        // Debug print of both index lists to standard output.
        System.out.println("indexList:");
        for (int i = 0; i < indexList.size(); i++) {
            System.out.println(indexList.get(i));

        }
        System.out.println("\nindexRow:");
        for (int i = 0; i < indexRow.size(); i++) {
            System.out.println(indexRow.get(i));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder vh = null;
        // Only the three view type codes are handled, and the layout inflated follows the type.
        if (viewType == HEADER) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_header, viewGroup, false);
            vh = new ViewHolderHeader(v);
        } else if (viewType == BLUETOOTH) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_cell_bluetooth, viewGroup, false);
            vh = new ViewHolderBluetoothDevice(v);
        } else if (viewType == NOTBLUETOOTH) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_cell_notbluetooth, viewGroup, false);
            vh = new ViewHolderNotBluetoothDevice(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ViewHolderHeader) {
            // The first header, at position 0, shows the connected icon; any later header shows
            // the unconnected one.
            if (position == 0) {
                ((ViewHolderHeader) viewHolder).bluetoothLogo.setImageResource(R.drawable.iphone_connected_lin);
            } else {
                ((ViewHolderHeader) viewHolder).bluetoothLogo.setImageResource(R.drawable.iphone_unconnected_lin);
            }
        } else if (viewHolder instanceof ViewHolderBluetoothDevice) {
            // Both cells are filled only when the left model reports hasNext and the locale is
            // neither AU nor NZ, so in those two countries each Bluetooth row shows one model.
            if (DeviceModel.values()[indexList.get(indexRow.get(position))].hasNext() && !locale.equals("AU") && !locale.equals("NZ")) {
                ((ViewHolderBluetoothDevice) viewHolder).deviceName.setText(mContext.getString(DeviceModel.values()[indexList.get(indexRow.get(position))].getNameId()));
                ((ViewHolderBluetoothDevice) viewHolder).deviceImage.setImageResource(DeviceModel.values()[indexList.get(indexRow.get(position))].getImageId());
                ((ViewHolderBluetoothDevice) viewHolder).bluetoothLogo.setImageResource(R.drawable.connectable);

                ((ViewHolderBluetoothDevice) viewHolder).deviceName2.setText(mContext.getString(DeviceModel.values()[indexList.get(indexRow.get(position) + 1)].getNameId()));
                ((ViewHolderBluetoothDevice) viewHolder).deviceImage2.setImageResource(DeviceModel.values()[indexList.get(indexRow.get(position) + 1)].getImageId());
                ((ViewHolderBluetoothDevice) viewHolder).bluetoothLogo2.setImageResource(R.drawable.connectable);
                ((ViewHolderBluetoothDevice) viewHolder).deviceImage2.setClickable(true);
            } else {
                // The bitmap is decoded only to read its width, which sets the right cell's margin
                // below.
                Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), DeviceModel.values()[indexList.get(indexRow.get(position))].getImageId());
                int iconWidth = icon.getWidth();

                ((ViewHolderBluetoothDevice) viewHolder).deviceName.setText(mContext.getString(DeviceModel.values()[indexList.get(indexRow.get(position))].getNameId()));
                ((ViewHolderBluetoothDevice) viewHolder).deviceImage.setImageResource(DeviceModel.values()[indexList.get(indexRow.get(position))].getImageId());
                ((ViewHolderBluetoothDevice) viewHolder).bluetoothLogo.setImageResource(R.drawable.connectable);
                // Otherwise the right cell is emptied explicitly, because a recycled holder may
                // still show an earlier pair, and it takes no taps. Its image gets a right margin
                // equal to the left model's bitmap width in pixels.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, iconWidth, 0);

                ((ViewHolderBluetoothDevice) viewHolder).deviceName2.setText("");
                ((ViewHolderBluetoothDevice) viewHolder).deviceImage2.setImageResource(0);
                ((ViewHolderBluetoothDevice) viewHolder).deviceImage2.setClickable(false);
                ((ViewHolderBluetoothDevice) viewHolder).deviceImage2.setLayoutParams(params);
                ((ViewHolderBluetoothDevice) viewHolder).bluetoothLogo2.setImageResource(0);
            }
        } else if (viewHolder instanceof ViewHolderNotBluetoothDevice) {
            ((ViewHolderNotBluetoothDevice) viewHolder).deviceName.setText(mContext.getString(DeviceModel.values()[indexList.get(indexRow.get(position))].getNameId()));
            ((ViewHolderNotBluetoothDevice) viewHolder).deviceImage.setImageResource(DeviceModel.values()[indexList.get(indexRow.get(position))].getImageId());
        }
    }

    @Override
    public int getItemCount() {
        // One item per row, not per model, because paired models share a row.
        return indexRow.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Debug logging of the position mapping on each call.
        System.out.println(" getItemViewType position " + position);
        System.out.println("indexRow[" + position + "]" + String.valueOf(indexRow.get(position)));
        System.out.println("indexList[" + position + "]" + String.valueOf(indexList.get(indexRow.get(position))));
        System.out.println("device bluetooth: " + DeviceModel.values()[indexList.get(indexRow.get(position))].isConnected());
        // The header check comes first, so a model that is both a header and connected is drawn as
        // a header.
        return DeviceModel.values()[indexList.get(indexRow.get(position))].isHeader() ? HEADER :
                (DeviceModel.values()[indexList.get(indexRow.get(position))].isConnected() ? BLUETOOTH : NOTBLUETOOTH);
    }

}
