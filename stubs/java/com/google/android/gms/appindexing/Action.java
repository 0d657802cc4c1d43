// Stand-in for Google Play services' app indexing Action: the Play services app that indexes it is
// a host that can't run here. An Action is a schema.org action type on a Thing, with a status.
package com.google.android.gms.appindexing;

public class Action {

    public static final String TYPE_VIEW = "http://schema.org/ViewAction";
    public static final String STATUS_TYPE_COMPLETED = "http://schema.org/CompletedActionStatus";

    private final String mType;
    private final Thing mObject;
    private final String mStatus;

    private Action(String type, Thing object, String status) {
        mType = type;
        mObject = object;
        mStatus = status;
    }

    @Override
    public String toString() {
        return mType + " " + mObject + " " + mStatus;
    }

    public static class Builder {

        private final String mType;
        private Thing mObject;
        private String mStatus;

        public Builder(String type) {
            mType = type;
        }

        public Builder setObject(Thing object) {
            mObject = object;
            return this;
        }

        public Builder setActionStatus(String status) {
            mStatus = status;
            return this;
        }

        public Action build() {
            return new Action(mType, mObject, mStatus);
        }
    }
}
