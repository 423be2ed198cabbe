/*
 * Four distinct integer role codes, 1 through 4, as compile-time constants.
 */
package com.galrenor.menatracks.bean;

public class Roles {
        public static final int UserRole_EndUser=1;
        public static final int UserRole_HelpDesk=2;
        public static final int UserRole_Engineer=3;
        public static final int UserRole_Manager=4;
}
