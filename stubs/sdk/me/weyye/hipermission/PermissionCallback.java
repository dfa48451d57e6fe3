// Stand-in for the hipermission library: how a check answers (onFinish: all granted).
package me.weyye.hipermission;

public interface PermissionCallback {
    void onClose();
    void onFinish();
    void onDeny(String permission, int position);
    void onGuarantee(String permission, int position);
}
