package unnamed;

/**
 * One page of the repository's releases list: the response [body] (a JSON array of releases) and
 * the address of the next page, [nextUrl], or null on the last page.
 */
public final class ReleasePage {
    public final String body;
    public final String nextUrl;

    public ReleasePage(String body, String nextUrl) {
        body.getClass();
        this.body = body;
        this.nextUrl = nextUrl;
    }
}
