// Stand-in for the Twitter kit's session type (renamed in the app; not served here); T is the token type.
package unnamed;

public class AuthSession<T> {
}
