package unnamed

import org.junit.Assert.assertEquals
import org.junit.Test

/** Media links in a reply (MEDIA: directives): the files they name, and the reply without them. */
class MediaTagParserTest {
    @Test
    fun directivesBecomeFilesOnceEachAndLeaveTheReplyStripped() {
        val reply = "MEDIA: \"/tmp/a.png\"\nHere it is MEDIA:/tmp/b.jpg and again MEDIA:'/tmp/a.png'"
        assertEquals("Here it is and again", MediaTagParser.stripMediaDirectives(reply))
        assertEquals(listOf(MediaFile("/tmp/a.png", 0), MediaFile("/tmp/b.jpg", 11)), MediaTagParser.extractMediaFiles(reply))
        // A directive after other text is read too.
        val later = "see MEDIA:/tmp/c.png"
        assertEquals("see", MediaTagParser.stripMediaDirectives(later))
        assertEquals(listOf(MediaFile("/tmp/c.png", 3)), MediaTagParser.extractMediaFiles(later))
    }
}
