package mods.mod.armor.liveData

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Holds one value for its observers; each subclass keeps one shared instance.
 */
open class Controller<T> {
    private val liveData = MutableLiveData<T>()

    fun data(): LiveData<T> = liveData

    fun upd(value: T) {
        liveData.value = value
    }
}
