// Stand-in for the hipermission library: checks each permission (by default those the app's manifest asks for) with the context; all granted: onFinish, else onDeny for each missing one and onClose, as when the user closes its dialog.
package me.weyye.hipermission;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

public class HiPermission {
    private final Context context;
    private List<PermissionItem> items;

    HiPermission(Context context) {
        this.context = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public HiPermission permissions(List<PermissionItem> items) {
        this.items = items;
        return this;
    }

    // The dialog that would show these is not drawn.
    public HiPermission title(String title) { return this; }
    public HiPermission msg(String msg) { return this; }

    public void checkMutiPermission(PermissionCallback callback) {
        List<String> permissions = new ArrayList<String>();
        if (items != null) {
            for (PermissionItem item : items) {
                permissions.add(item.permission);
            }
        } else {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
                if (info.requestedPermissions != null) {
                    for (String permission : info.requestedPermissions) {
                        permissions.add(permission);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // An app always finds itself.
            }
        }
        boolean denied = false;
        for (int i = 0; i < permissions.size(); i++) {
            if (context.checkPermission(permissions.get(i), Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                denied = true;
                callback.onDeny(permissions.get(i), i);
            }
        }
        if (denied) {
            callback.onClose();
        } else {
            callback.onFinish();
        }
    }
}
