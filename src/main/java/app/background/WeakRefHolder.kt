/*
 * Wraps a WeakReference, so holding this does not keep the referent from collection.
 */
package app.background

import java.lang.ref.WeakReference

class WeakRefHolder <T> (val weakRef: WeakReference<T>)
