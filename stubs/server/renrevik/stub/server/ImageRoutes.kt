/*
 * The stand-in's AI picture paths: no model, plain picture work on the input picture, one kind per
 * feature (posterise, sepia, sharpen, blur-fill of the mask, cut-out of the border colour, 2x scale).
 */
package renrevik.stub.server

import renrevik.image.aigc.protocol.ImageAigcReply
import renrevik.image.aigc.protocol.ImageAigcRequest
import java.awt.geom.AffineTransform
import java.awt.image.AffineTransformOp
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import kotlin.math.abs

internal fun StubServer.addImageRoutes() {
    imageRoute("/image/anime") { image, _ ->
        // Four levels a channel: 0, 85, 170, 255.
        image.map { _, _, c -> argb(c ushr 24, channels(c).map { it / 64 * 85 }) }
    }
    imageRoute("/image/deoldify") { image, _ ->
        image.map { _, _, c ->
            val (r, g, b) = channels(c)
            argb(c ushr 24, listOf(.393 * r + .769 * g + .189 * b, .349 * r + .686 * g + .168 * b, .272 * r + .534 * g + .131 * b).map { it.toInt() })
        }
    }
    imageRoute("/image/face_restoration") { image, _ ->
        // Sharpen: five times the pixel less its four neighbours.
        image.map { x, y, c ->
            val around = listOf(x - 1 to y, x + 1 to y, x to y - 1, x to y + 1).map { (ax, ay) ->
                channels(image.getRGB(ax.coerceIn(0, image.width - 1), ay.coerceIn(0, image.height - 1)))
            }
            argb(c ushr 24, channels(c).mapIndexed { i, v -> 5 * v - around.sumOf { it[i] } })
        }
    }
    imageRoute("/image/lama") { image, mask -> fill(image, mask ?: throw StubServer.Refused("请先涂抹要擦除的区域")) }
    imageRoute("/image/rmbg") { image, _ ->
        val border = channels(image.getRGB(0, 0))
        image.map { _, _, c -> if (channels(c).zip(border).sumOf { (a, b) -> abs(a - b) } < 48) 0 else c }
    }
    imageRoute("/image/super_resolution") { image, _ ->
        AffineTransformOp(AffineTransform.getScaleInstance(2.0, 2.0), AffineTransformOp.TYPE_BILINEAR)
            .filter(image, BufferedImage(image.width * 2, image.height * 2, BufferedImage.TYPE_INT_ARGB))
    }
}

private fun StubServer.imageRoute(path: String, work: (BufferedImage, BufferedImage?) -> BufferedImage) =
    route<ImageAigcRequest?, ImageAigcReply>(path) {
        val request = it ?: throw StubServer.Refused("缺少图片")
        val mask = if (request.mask.isEmpty()) null else read(request.mask)
        val out = ByteArrayOutputStream()
        ImageIO.write(work(read(request.image), mask), "png", out)
        ImageAigcReply(out.toByteArray())
    }

private fun read(png: ByteArray): BufferedImage =
    ImageIO.read(png.inputStream())?.let { image ->
        BufferedImage(image.width, image.height, BufferedImage.TYPE_INT_ARGB).also { it.createGraphics().drawImage(image, 0, 0, null) }
    } ?: throw StubServer.Refused("图片格式错误")

private fun channels(c: Int) = listOf(c shr 16 and 255, c shr 8 and 255, c and 255)

private fun argb(alpha: Int, rgb: List<Int>) =
    rgb.fold(alpha) { acc, v -> acc shl 8 or v.coerceIn(0, 255) }

private fun BufferedImage.map(transform: (Int, Int, Int) -> Int) =
    BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB).also {
        for (y in 0 until height) for (x in 0 until width) it.setRGB(x, y, transform(x, y, getRGB(x, y)))
    }

/**
 * Blur-fill: the masked pixels (white in the mask) take the mean of their known neighbours, ring by
 * ring from the mask's edge inwards.
 */
private fun fill(image: BufferedImage, mask: BufferedImage): BufferedImage {
    val out = image.map { _, _, c -> c }
    val unknown = (0 until image.height).flatMap { y -> (0 until image.width).map { x -> x to y } }
        .filter { (x, y) -> channels(mask.getRGB(x, y))[0] > 127 }.toMutableSet()
    while (unknown.isNotEmpty()) {
        val ring = unknown.associateWith { (x, y) ->
            (-1..1).flatMap { dy -> (-1..1).map { dx -> x + dx to y + dy } }
                .filter { (nx, ny) -> nx in 0 until image.width && ny in 0 until image.height && (nx to ny) !in unknown }
                .map { (nx, ny) -> out.getRGB(nx, ny) }
        }.filterValues { it.isNotEmpty() }
        if (ring.isEmpty()) break
        ring.forEach { (p, known) ->
            out.setRGB(p.first, p.second, argb(255, (0..2).map { i -> known.sumOf { channels(it)[i] } / known.size }))
        }
        unknown -= ring.keys
    }
    return out
}
