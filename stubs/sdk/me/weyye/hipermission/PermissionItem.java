// Stand-in for the hipermission library: a permission to ask for, with the name and icon its dialog would show.
package me.weyye.hipermission;

public class PermissionItem {
    final String permission;

    public PermissionItem(String permission, String name, int icon) {
        this.permission = permission;
    }
}
