package com.brisatra.core.pub.exceptions

/**
 * Exception to represent the absence of a permission.
 *
 * @property message A descriptive message naming the denied permission.
 */
public class NoPermissionException(permissionType: String) : Exception() {
    /**
     * Built from the argument, so "Camera" gives the message "Camera denied".
     */
    override val message: String = "$permissionType denied"
}
