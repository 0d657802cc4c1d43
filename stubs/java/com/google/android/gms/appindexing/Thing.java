// Stand-in for Google Play services' app indexing Thing: the Play services app that indexes it is
// a host that can't run here. A Thing is the indexed page: a name, an optional description and
// its app URL.
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Thing {

    private final String mName;
    private final String mDescription;
    private final Uri mUrl;

    private Thing(String name, String description, Uri url) {
        mName = name;
        mDescription = description;
        mUrl = url;
    }

    @Override
    public String toString() {
        return mName + (mDescription != null ? " (" + mDescription + ")" : "") + " " + mUrl;
    }

    public static class Builder {

        private String mName;
        private String mDescription;
        private Uri mUrl;

        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public Builder setDescription(String description) {
            mDescription = description;
            return this;
        }

        public Builder setUrl(Uri url) {
            mUrl = url;
            return this;
        }

        public Thing build() {
            return new Thing(mName, mDescription, mUrl);
        }
    }
}
