/*
 * Draws the battery state of the left and right hearing aid. Three setters store each side's level
 * and the connection state and then call refresh, and onViewCreated calls refresh as well, so
 * values set before the view exists are drawn once it does. refresh decides which rows are visible
 * and whether a side shows as disconnected, and bindSide sets one side's icon and text.
 */
package com.dornevia.falcon.controls.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dornevia.dua.R;
import com.dornevia.falcon.drawables.BatteryIcons;
import com.dornevia.falcon.service.hearigaids.config.side.BatteryStatus;
import com.dornevia.falcon.service.hearigaids.config.side.ConnectionState2;

/**
 * Battery status card of the home screen: one row per hearing aid. An aid missing from a pair is
 * shown as disconnected; the absent side of a single aid is hidden. Levels may arrive before the
 * view exists and are drawn when it is created.
 */
public class BatteryStatusFragment extends Fragment {

    /**
     * Start as UNKNOWN on both sides with a full pair until the setters report otherwise.
     */
    private BatteryStatus leftBatteryLevel = BatteryStatus.UNKNOWN;
    private BatteryStatus rightBatteryLevel = BatteryStatus.UNKNOWN;
    private ConnectionState2 connectionState = ConnectionState2.TwoOfTwo;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_battery_status, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh();
    }

    public void setLeftBatteryLevel(BatteryStatus leftBatteryLevel) {
        this.leftBatteryLevel = leftBatteryLevel;
        refresh();
    }

    public void setRightBatteryLevel(BatteryStatus rightBatteryLevel) {
        this.rightBatteryLevel = rightBatteryLevel;
        refresh();
    }

    public void setConnectionState(ConnectionState2 connectionState) {
        this.connectionState = connectionState;
        refresh();
    }

    private void refresh() {
        View root = getView();
        // Without a view the stored values wait for onViewCreated.
        if (root == null) {
            return;
        }
        // A single right aid hides the left row and a single left aid hides the right row; every
        // other state shows both rows.
        boolean leftShown = connectionState != ConnectionState2.RightOfOne;
        boolean rightShown = connectionState != ConnectionState2.LeftOfOne;
        root.findViewById(R.id.battery_left_row).setVisibility(leftShown ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.battery_right_row).setVisibility(rightShown ? View.VISIBLE : View.GONE);
        // The left side shows as disconnected only in RightOfTwo and the right side only in
        // LeftOfTwo; in these states both rows stay visible.
        bindSide(root.findViewById(R.id.img_battery_left), root.findViewById(R.id.txt_battery_left),
                leftBatteryLevel, connectionState == ConnectionState2.RightOfTwo);
        bindSide(root.findViewById(R.id.img_battery_right), root.findViewById(R.id.txt_battery_right),
                rightBatteryLevel, connectionState == ConnectionState2.LeftOfTwo);
    }

    private void bindSide(ImageView icon, TextView text, BatteryStatus status, boolean disconnected) {
        // A disconnected side ignores its stored status entirely.
        if (disconnected) {
            icon.setImageDrawable(BatteryIcons.getBluetoothDisconnectedDrawable(requireContext()));
            text.setText(R.string.battery_status_disconnected);
            return;
        }
        icon.setImageDrawable(BatteryIcons.getBatteryDrawable(requireContext(), status, R.drawable.ic_battery_status));
        // FULL, LOW and CRITICAL have their own text; UNKNOWN and any other status use the unknown
        // text.
        switch (status) {
            case FULL:
                text.setText(R.string.battery_status_full);
                break;
            case LOW:
                text.setText(R.string.battery_status_low);
                break;
            case CRITICAL:
                text.setText(R.string.battery_status_critical);
                break;
            default:
                text.setText(R.string.battery_status_unknown);
                break;
        }
    }
}
