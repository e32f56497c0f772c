/*
 * Shows one mod's detail screen: its title, its description, an image read from the app's assets,
 * a favorite toggle that writes to the database, and a download button. The button's label comes
 * from the ModFragmentController LiveData. A first click runs a two-second countdown that ends by
 * setting the install text, and a click on that install text copies the mod's asset file to
 * external storage and passes its path to the game through a custom URI. The mod comes in as a
 * serializable argument under "mod", which newInstance sets and onViewCreated reads.
 */
package mods.mod.armor.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import mods.mod.armor.R
import mods.mod.armor.databinding.FragmentModBinding
import mods.mod.armor.entities.Mod
import mods.mod.armor.entities.ModJsonAndDb
import mods.mod.armor.liveData.ModFragmentController
import mods.mod.armor.utils.db
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

class ModFragment : Fragment() {

    private lateinit var binding: FragmentModBinding

    /**
     * The button label is set only through this LiveData, and the click handler compares the shown
     * text to decide which step to run next.
     */
    private val liveData: LiveData<String> = ModFragmentController.instance().data()

    /**
     * The running download timer. It is cancelled with the view, so it never finishes on a
     * detached fragment.
     */
    private var timer: CountDownTimer? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentModBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        timer?.cancel()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Passes the download label to the controller's upd before observing, so a newly created
        // view starts from the download step.
        ModFragmentController.instance().upd(getString(R.string.download_button))
        liveData.observe(
            this,
            object : Observer<String> {
                override fun onChanged(text: String) {
                    binding.buttonDownload.text = text
                }
            }
        )
        // The cast throws if the "mod" argument is missing or has another type, so the fragment
        // must be built through newInstance or with the same key.
        val mod = arguments?.getSerializable("mod") as ModJsonAndDb
        initTextAndImage(mod)
        initFavIcon(mod)
        initDownloadButton(mod)
    }

    private fun initTextAndImage(mod: ModJsonAndDb) {
        binding.title.text = mod.wogt3
        binding.textView.text = mod.wogd4
        // Image assets are looked up under the "photo/" folder, joined with the mod's wogi1 value.
        setImageFromAssets(binding.imageView, "photo/" + mod.wogi1)
    }

    private fun initFavIcon(mod: ModJsonAndDb) {
        val favicon = AppCompatResources.getDrawable(requireContext(), R.drawable.ic_fav)
        val notFavicon = AppCompatResources.getDrawable(requireContext(), R.drawable.ic_not_fav)
        // The tag string records which icon is showing, so the click listener can read the state
        // from the view without asking the database.
        if (mod.dbMod.isFavorite) {
            binding.favoriteImageView.setImageDrawable(favicon)
            binding.favoriteImageView.tag = "checked"
        } else {
            binding.favoriteImageView.setImageDrawable(notFavicon)
            binding.favoriteImageView.tag = "unchecked"
        }

        binding.favoriteImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(it: View?) {
                val imageView = it as ImageView
                // Each branch changes the tag, the entity's isFavorite and the icon together, and
                // writes the entity through modDao().update, so the stored row matches the icon.
                if (imageView.tag == "unchecked") {
                    it.tag = "checked"
                    mod.dbMod.isFavorite = true
                    db!!.modDao().update(mod.dbMod)
                    imageView.setImageDrawable(AppCompatResources.getDrawable(requireContext(), R.drawable.ic_fav))
                } else {
                    it.tag = "unchecked"
                    mod.dbMod.isFavorite = false
                    db!!.modDao().update(mod.dbMod)
                    imageView.setImageDrawable(AppCompatResources.getDrawable(requireContext(), R.drawable.ic_not_fav))
                }
            }
        })
    }

    /**
     * Builds and returns a new fragment and does not touch the one it is called on; the "mod" key
     * must match the one read in onViewCreated.
     */
    fun newInstance(mod: ModJsonAndDb): ModFragment {
        val args = Bundle()
        args.putSerializable("mod", mod)
        val fragment = ModFragment()
        fragment.arguments = args
        return fragment
    }

    private fun initDownloadButton(mod: Mod) {
        binding.buttonDownload.setOnClickListener {
            // The label picks the step: the install text exports the file, and any other text
            // starts the countdown.
            if (binding.buttonDownload.text == getString(R.string.button_install)) {
                export(mod)
            } else {
                ModFragmentController.instance().upd(getString(R.string.button_downloading))
                // Clicks are ignored while the label reads downloading, so a second tap can't
                // start a second timer.
                binding.buttonDownload.isClickable = false
                // Runs 2000 ms with 1000 ms ticks; onTick is empty, so only onFinish acts, about
                // two seconds after the click, by re-enabling the button and setting the install
                // label.
                timer = object : CountDownTimer(2000, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                    }

                    override fun onFinish() {
                        binding.buttonDownload.isClickable = true
                        ModFragmentController.instance().upd(getString(R.string.button_install))
                    }
                }.start()
            }
        }
    }

    internal fun export(mod: Mod) {
        // The file is read from the "main/" asset folder, joined with wogf2; copyRelatedAssets
        // returns the absolute path of the copy.
        val path = copyRelatedAssets("main/" + mod.wogf2)
        val intent =
            Intent(Intent.ACTION_VIEW).apply {
                setPackage(getString(R.string.package_minecraft))
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                // The game is targeted by package name and gets the copied file's path in the
                // import query of the URI.
                data = Uri.parse("minecraft://?=import=$path")
            }
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Game not installed: open its store page instead
            val packageName = getString(R.string.package_minecraft)
            // If no store app handles market: links, the same package page is opened through an
            // https link instead.
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName)
                    )
                )
            } catch (e: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)
                    )
                )
            }
        }
    }

    private fun copyRelatedAssets(modName: String): String {
        val inputStream: InputStream = requireContext().assets.open(modName)
        // Takes the part before the first dot, then the segment after the first slash. For
        // "main/abc.ext" this gives resName "abc" and extension "ext". A name with no dot or no
        // slash throws IndexOutOfBoundsException.
        val resName = modName.split(".")[0].split("/")[1]
        val extension = modName.split(".")[1]

        // use closes the asset stream after the copy, even if the copy throws.
        return inputStream.use { it.getFilePath(
            requireContext().getExternalFilesDir(null),
            resName,
            extension
        ) }
    }

    @Throws(IOException::class)
    private fun InputStream.getFilePath(
        dir: File?,
        fileName: String,
        extension: String
    ): String {
        // An existing file with the same name in dir is truncated and replaced.
        val file = File(dir, fileName + "." + extension)
        val output: OutputStream = FileOutputStream(file)
        // Copies in 4096-byte chunks; use closes the output stream, while the caller's use closes
        // the input.
        output.use { copyTo(it, bufferSize = 4096) }
        return file.absolutePath
    }

    private fun setImageFromAssets(itemImage: ImageView, fileName: String) {
        // createFromStream reads the stream before it is closed; if decoding fails it returns null
        // and the ImageView is cleared.
        val imgStream: InputStream = context!!.assets.open(fileName)
        val d = Drawable.createFromStream(imgStream, null)
        itemImage.setImageDrawable(d)
        imgStream.close()
    }
}
