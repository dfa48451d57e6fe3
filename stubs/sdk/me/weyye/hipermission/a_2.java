// Stand-in for the hipermission library, under its shrunk name: HiPermission's create, permissions, title and checkMutiPermission.
package me.weyye.hipermission;

import android.content.Context;

import java.util.List;

public class a_2 extends HiPermission {
    a_2(Context context) {
        super(context);
    }

    public static a_2 a(Context context) { return new a_2(context); }
    public a_2 a(List<PermissionItem> items) { permissions(items); return this; }
    public a_2 a(String title) { title(title); return this; }
    @Override
    public a_2 msg(String msg) { super.msg(msg); return this; }
    public void a(PermissionCallback callback) { checkMutiPermission(callback); }
}
