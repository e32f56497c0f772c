package mods.mod.armor.liveData

/**
 * The index of the selected tab.
 */
class TabController private constructor() : Controller<Int>() {
    companion object {
        private val shared = TabController()
        fun instance() = shared
    }
}
