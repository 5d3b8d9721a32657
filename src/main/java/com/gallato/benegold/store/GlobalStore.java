package com.gallato.benegold.store;

public class GlobalStore {

    /**
     * The signed-in arranger. The sign-in lies outside this code and sets both values.
     */
    public static class GlobalValue {

        private static String userName;
        private static String officeID;

        public static String getUserName() {
            return userName;
        }

        public static void setUserName(String userName) {
            GlobalValue.userName = userName;
        }

        public static String getOfficeID() {
            return officeID;
        }

        public static void setOfficeID(String officeID) {
            GlobalValue.officeID = officeID;
        }
    }
}
