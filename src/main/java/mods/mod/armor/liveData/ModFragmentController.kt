package mods.mod.armor.liveData

/**
 * The label of the download button.
 */
class ModFragmentController private constructor() : Controller<String>() {
    companion object {
        private val shared = ModFragmentController()
        fun instance() = shared
    }
}
