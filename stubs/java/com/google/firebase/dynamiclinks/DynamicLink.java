/* Stand-in for Firebase Dynamic Links' DynamicLink (the real Dynamic Links service can't be reached here): long links are built locally. */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class DynamicLink {
    private final Uri uri;

    DynamicLink(Uri uri) {
        this.uri = uri;
    }

    /** prefix + "/?link=" + the encoded deep link. */
    public Uri getUri() {
        return uri;
    }

    public static class Builder {
        private Uri link;
        private String domainUriPrefix;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String prefix) {
            this.domainUriPrefix = prefix;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            if (domainUriPrefix == null || domainUriPrefix.trim().isEmpty()) {
                throw new IllegalArgumentException("FDL domain is missing. Set with setDomainUriPrefix().");
            }
            if (link == null) {
                throw new IllegalArgumentException("Link is missing. Set with setLink().");
            }
            String prefix = domainUriPrefix.trim();
            if (!prefix.contains("://")) {
                prefix = "https://" + prefix;
            }
            while (prefix.endsWith("/")) {
                prefix = prefix.substring(0, prefix.length() - 1);
            }
            return new DynamicLink(Uri.parse(prefix + "/?link=" + Uri.encode(link.toString())));
        }
    }
}
