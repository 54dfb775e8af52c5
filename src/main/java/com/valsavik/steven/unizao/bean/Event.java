/*
 * Groups small event payload classes as static nested types: one carries a result code with an
 * optional Bundle, and four carry an edit flag. Each is a plain mutable holder with no behaviour
 * of its own.
 */
package com.valsavik.steven.unizao.bean;

import android.os.Bundle;

public class Event {

    /**
     * Carries an int result code and an optional Bundle. The no-argument constructor leaves the
     * code at 0 and the bundle null.
     */
    public static class ForResultEvent {
        private int mResultCode;
        private Bundle mBundle;

        public ForResultEvent() {
        }

        public ForResultEvent(int resultCode) {
            mResultCode = resultCode;
        }

        public ForResultEvent(int resultCode, Bundle bundle) {
            mResultCode = resultCode;
            mBundle = bundle;
        }

        public int getResultCode() {
            return mResultCode;
        }

        public void setResultCode(int resultCode) {
            mResultCode = resultCode;
        }

        public Bundle getBundle() {
            return mBundle;
        }

        public void setBundle(Bundle bundle) {
            mBundle = bundle;
        }
    }

    /**
     * This and the three classes below share one shape, a boolean edit flag that starts false.
     * They differ only by type, so a receiver can tell them apart by class.
     */
    public static class HelpTenderProjectEvent {
        private boolean mIsEdit;

        public boolean isEdit() {
            return mIsEdit;
        }

        public void setEdit(boolean edit) {
            mIsEdit = edit;
        }
    }

    public static class HelpTenderRefinanceEvent {
        private boolean mIsEdit;

        public boolean isEdit() {
            return mIsEdit;
        }

        public void setEdit(boolean edit) {
            mIsEdit = edit;
        }
    }

    public static class HelpTenderTalentEvent {
        private boolean mIsEdit;

        public boolean isEdit() {
            return mIsEdit;
        }

        public void setEdit(boolean edit) {
            mIsEdit = edit;
        }
    }

    public static class HelpTenderTeamEvent {
        private boolean mIsEdit;

        public boolean isEdit() {
            return mIsEdit;
        }

        public void setEdit(boolean edit) {
            mIsEdit = edit;
        }
    }
}
