package app.assetlabel

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import com.renrirel.knownuggetssdk.assetmanagement.domain.Asset
import com.renrirel.knownuggetssdk.utils.DataUtils

/**
 * Builds a 1600x800 label bitmap with the QR code on the left and the client id and name on the
 * right.
 */
object AssetLabelGenerator {

    fun createAssetLabel(context: Context,asset: Asset): Bitmap {

        // 1. Generate QR code bitmap
        val qrSize = 700 // QR code size in pixels
        // The QR code encodes a link built from the current org id and the asset id.
        val qrBitmap = generateQrCode("https://app.vendor.example/dl/${DataUtils.getCurrentScoobyOrgId(context)}/asset/${asset.id}",qrSize)

        // 2. Define label dimensions
        val labelWidth = 1600
        val labelHeight = 800

        // 3. Create label bitmap
        val labelBitmap = Bitmap.createBitmap(labelWidth, labelHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(labelBitmap)

        // 4. Fill background with white
        canvas.drawColor(Color.WHITE)

        // 5. Draw QR code on left side with padding
        val qrPadding = 50
        canvas.drawBitmap(qrBitmap, qrPadding.toFloat(), qrPadding.toFloat(), null)

        // 6. Draw Asset text on right side
        val textStartX = qrSize + qrPadding * 2 // Location next to QR code
        drawAssetText(canvas, asset, textStartX)

        return labelBitmap
    }

    // --- QR Code Generation Helper ---
    private fun generateQrCode(content: String, size: Int): Bitmap {
        val hints = HashMap<EncodeHintType, Int>()
        // MARGIN counts QR modules, not pixels; 1 keeps the quiet zone thin so the code fills more
        // of the 700 px.
        hints[EncodeHintType.MARGIN] = 1 // Small margin

        val writer = QRCodeWriter()
        val bitMatrix: BitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, size, size, hints)

        // RGB_565 has no alpha and uses half the memory of ARGB_8888; only opaque black or white
        // is written.
        val bmp = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565)
        for (x in 0 until size) {
            for (y in 0 until size) {
                // Set pixel color: black for data, white for background
                bmp.setPixel(x, y, if (bitMatrix[x, y]) -0x1000000 else 0xFFFFFFFF.toInt())
            }
        }
        return bmp
    }

    // --- Text Drawing Helper with Wrapping AND ELLIPSIS ---
    private fun drawAssetText(canvas: Canvas, asset: Asset, startX: Int) {
        val textPaint = Paint().apply {
            isAntiAlias = true
            color = Color.BLACK
            textAlign = Paint.Align.LEFT
        }

        // Define the maximum allowed width for the text (leaving a right margin on the label)
        val maxTextBlockWidth = 1550 - startX

        // --- ID Block Rendering with Truncation ---

        // User-specified Asset ID
        textPaint.textSize = 64f
        textPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        var clientAssetId = asset.clientAssetId
        val maxUserIdLength = 20

        // Cut by character count, not width: 20 characters plus "..." gives at most 23.
        if (clientAssetId.length > maxUserIdLength) {
            clientAssetId = clientAssetId.substring(0, maxUserIdLength) + "..."
        }


        // The id baseline sits 100 px above the label's vertical middle; the name's first line
        // starts 95 px below it.
        val currentY = 400f - 100
        canvas.drawText(clientAssetId, startX.toFloat(), currentY, textPaint)

        // Asset Name (Multi-line Wrap + Truncation)

        textPaint.textSize = 60f
        textPaint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)

        val nameText = asset.name
        // An empty name gets a placeholder so the second text block is never blank.
        val drawnName = if (nameText.isEmpty()) "Unnamed Asset" else nameText

        drawWrappedText(canvas, drawnName, startX.toFloat(), currentY + 95, textPaint, maxTextBlockWidth)
    }

    /**
     * Custom function to draw text, wrapping it to a second line and truncating if necessary.
     */
    private fun drawWrappedText(
        canvas: Canvas,
        text: String,
        x: Float,
        y: Float,
        paint: Paint,
        maxWidth: Int
    ) {
        val textBounds = Rect()
        paint.getTextBounds(text, 0, text.length, textBounds)

        // Vertical spacing:
        val vSpacing = paint.descent() - paint.ascent() + 25 // Approximate line height

        // Case 1: Fits on one line - just draw it
        if (textBounds.width() <= maxWidth) {
            canvas.drawText(text, x, y, paint)
            return
        }

        // Case 2: Needs wrapping, but might need truncation after wrapping
        val words = text.split(" ")

        // Handle case where the name is a single, unbreakable token
        if (words.size == 1) {
            drawSplitWord(canvas, text, x, y, paint, maxWidth, vSpacing)
            return
        }

        var line1 = ""
        var line2 = ""

        // Words are collected while they fit the width
        var currentLine = ""

        for (word in words) {
            val testLine = if (currentLine.isEmpty()) word else "$currentLine $word"
            paint.getTextBounds(testLine, 0, testLine.length, textBounds)

            // A word wider than maxWidth is still taken when currentLine is empty, so a line can
            // exceed the width.
            if (textBounds.width() > maxWidth && currentLine.isNotEmpty()) {
                if (line1.isEmpty()) {
                    // Line 1 full, push word to line 2 start
                    line1 = currentLine
                    currentLine = word
                } else if (line2.isEmpty()) {
                    line2 = "$currentLine $word"
                    currentLine = line2
                } else {
                    line2 = "$line2 $word"
                }
            } else {
                currentLine = testLine
            }
        }

        // Everything fits on line 1
        if (line1.isEmpty()) {
            canvas.drawText(currentLine, x, y, paint)
            return
        }


        // --- Truncation Check for Final Line (line2) ---

        var drawnLine = if (line2.isNotEmpty()) line2 else currentLine

        // Measure the final line and truncate if necessary
        paint.getTextBounds(drawnLine, 0, drawnLine.length, textBounds)

        if (textBounds.width() > maxWidth) {
            val ellipsis = "..."

            // Truncate the line until it fits
            while (drawnLine.length > 3 && textBounds.width() > maxWidth) {
                drawnLine = drawnLine.substring(0, drawnLine.length - 1)
                val candidate = drawnLine + ellipsis
                paint.getTextBounds(candidate, 0, candidate.length, textBounds)
            }
            drawnLine += ellipsis // Add ellipsis
        }

        // --- Drawing ---

        // Draw Line 1 (fully drawn)
        canvas.drawText(line1, x, y, paint)

        // Draw Line 2 (potentially truncated)
        canvas.drawText(drawnLine, x, y + vSpacing, paint)
    }

    /**
     * Breaks a single long word across two lines at the longest prefix that fits,
     * truncating the second line with an ellipsis if necessary.
     */
    private fun drawSplitWord(
        canvas: Canvas,
        text: String,
        x: Float,
        y: Float,
        paint: Paint,
        maxWidth: Int,
        vSpacing: Float
    ) {
        val textBounds = Rect()
        // Prefix lengths 1 to length-1 are tried so each line keeps a character; if none fits,
        // splitIndex stays at half the length.
        var high = text.length - 1
        var splitIndex = text.length / 2
        var low = 1

        // Binary search for the longest prefix that fits on line 1
        while (low <= high) {
            val mid = (low + high) / 2
            val prefix = text.substring(0, mid)
            paint.getTextBounds(prefix, 0, prefix.length, textBounds)
            if (textBounds.width() <= maxWidth) {
                low = mid + 1
                splitIndex = mid
            } else {
                high = mid - 1
            }
        }

        val line1 = text.substring(0, splitIndex)
        var line2 = text.substring(splitIndex)

        paint.getTextBounds(line2, 0, line2.length, textBounds)
        // Same shortening as the multi-word case: trim until text plus "..." fits or 3 characters
        // remain.
        if (textBounds.width() > maxWidth) {
            while (line2.length > 3 && textBounds.width() > maxWidth) {
                line2 = line2.substring(0, line2.length - 1)
                val candidate = "$line2..."
                paint.getTextBounds(candidate, 0, candidate.length, textBounds)
            }
            line2 += "..."
        }

        canvas.drawText(line1, x, y, paint)
        canvas.drawText(line2, x, y + vSpacing, paint)
    }
}
