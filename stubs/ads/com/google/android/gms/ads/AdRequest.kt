// Stand-in for Google Mobile Ads' AdRequest, which no registry serves: a request carries nothing.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}
