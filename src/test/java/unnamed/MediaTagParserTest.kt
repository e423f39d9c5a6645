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
        // Only a reply that starts with a directive is read.
        val plain = "see MEDIA:/tmp/c.png"
        assertEquals(plain, MediaTagParser.stripMediaDirectives(plain))
        assertEquals(emptyList<MediaFile>(), MediaTagParser.extractMediaFiles(plain))
    }
}
