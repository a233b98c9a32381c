/*
 * Shows a list of ImageItem entries in a RecyclerView inside a custom ConstraintLayout.
 * renderImage builds a new HorizontalImageAdapter from the list and from whatever click listener
 * is set at that moment. The adapter inflates one item binding per view holder. Each holder hands
 * its item's url to ImageLoaderUtils for its image and reports taps, by position, through that
 * same listener.
 */
package com.renrirel.knownuggetssdk.views.carouselView

import app.databinding.HorizontalImageViewBinding
import app.databinding.KnViewHorizontalItemBinding

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.renrirel.knownuggetssdk.modelClasses.ImageItem
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils

class HorizontalImageView : ConstraintLayout {

    private lateinit var binding: HorizontalImageViewBinding

    /**
     * Read only when renderImage runs, so set it before that call; assigning it later does not
     * reach an adapter that already exists.
     */
    var horizontalImageClickListener: HorizontalImageClickListener? = null

    constructor(context: Context) : super(context) {
        inflateBinding(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflateBinding(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflateBinding(context, attrs)
    }

    private fun inflateBinding(
        context: Context,
        attrs: AttributeSet?
    ) {
        val layoutInflater = LayoutInflater.from(context)
        // attachToParent is true, so the inflated layout is added under this view with no separate
        // addView call.
        binding = HorizontalImageViewBinding.inflate(layoutInflater, this, true)
    }

    fun renderImage(imageUrl: List<ImageItem>) {
        // Each call replaces the adapter, so the list is rebuilt from scratch; an empty list
        // leaves the strip blank.
        binding.recyclerView.adapter = HorizontalImageAdapter(imageUrl, horizontalImageClickListener)
    }

    class HorizontalImageAdapter(val imageUrl: List<ImageItem>, val horizontalImageClickListener: HorizontalImageClickListener?) :
        RecyclerView.Adapter<HorizontalImageViewHolder>() {

        override fun getItemCount(): Int {
            return imageUrl.size
        }

        override fun onBindViewHolder(holder: HorizontalImageViewHolder, position: Int) {
            holder.bind(imageUrl[position], position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HorizontalImageViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val binding = KnViewHorizontalItemBinding.inflate(layoutInflater, parent, false)
            return HorizontalImageViewHolder(binding, horizontalImageClickListener)
        }

    }

    class HorizontalImageViewHolder(val knViewHorizontalItemBinding: KnViewHorizontalItemBinding, val horizontalImageClickListener: HorizontalImageClickListener?) :
        RecyclerView.ViewHolder(knViewHorizontalItemBinding.root) {

        fun bind(image: ImageItem, position: Int) {
            ImageLoaderUtils.setProgressiveImageCenterCrop(knViewHorizontalItemBinding.image, image.url)

            // The listener is set again on every bind, so a recycled holder reports the position
            // it was last bound to; with a null listener, taps do nothing.
            knViewHorizontalItemBinding.image.setOnClickListener {
                horizontalImageClickListener?.onImageClick(position)
            }
        }
    }

    interface HorizontalImageClickListener {
        fun onImageClick(position: Int)
    }
}
