/* Stand-in for Firebase Dynamic Links' DynamicLink (the real Dynamic Links service can't be reached here): long links are built locally. */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class DynamicLink {
    private final Uri uri;

    DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static class Builder {
        private Uri link;
        private String prefix;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        /** prefix + "/?link=" + the encoded link. */
        public DynamicLink buildDynamicLink() {
            return new DynamicLink(Uri.parse(prefix.replaceAll("/+$", "") + "/?link=" + Uri.encode(link.toString())));
        }
    }
}
