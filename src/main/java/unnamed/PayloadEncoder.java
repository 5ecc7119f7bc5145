/*
 * Encrypts a string with a new Crypto instance and encodes the result; any exception is printed
 * and an empty string returned.
 */
package unnamed;

public class PayloadEncoder {

    public String encode(String s) {
        Crypto crypto = new Crypto();
        try {
            return Crypto.encode(crypto.encrypt(s));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
