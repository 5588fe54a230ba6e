package hls;

/**
 * Holds the AES key and IV for an HLS stream and builds a decrypting CBC cipher from them.
 */
public class HlsCrypto {

    private String keyUrl;
    private byte[] key;
    private byte[] iv;
    private String baseUrl;
    /**
     * The cipher of the last key tag parsed, null before any or after METHOD=NONE; a new object per
     * key tag, so PlaylistDownloader takes the one in force for each segment as it queues it.
     */
    javax.crypto.Cipher cipher;
    /**
     * True when the key came from the constructor; key tags then never trigger a download.
     */
    boolean keyGiven = false;

    public HlsCrypto(String baseUrl, String key) {
        this.baseUrl = baseUrl;

        if (key != null) {
            this.key = hexToBytes(key);
            this.keyGiven = true;
        }
    }

    public String toString() {
        return "net.chrislongo.hls.Crypto{"
                + "cipher=" + cipher
                + ", keyUrl='" + keyUrl + '\''
                + ", key=" + toHexString(key)
                + ", iv=" + toHexString(iv)
                + '}';
    }

    private String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                // %02x prints each signed byte as two unsigned lowercase hex digits.
                sb.append(String.format("%02x", b));
            }
        }
        return sb.toString();
    }

    private void downloadKey() throws java.io.IOException {
        // Always 16 bytes, the AES-128 key size; a shorter response leaves the rest zero.
        this.key = new byte[16];

        java.net.URL url = new java.net.URL(keyUrl);
        java.net.URLConnection urlConnection = url.openConnection();
        java.io.InputStream is = new java.io.BufferedInputStream(urlConnection.getInputStream());
        int i = 0;
        // read may return fewer bytes than asked, so loop until 16 bytes or end of stream.
        while (i < 16) {
            int n = is.read(key, i, key.length - i);
            if (n == -1) break;
            i += n;
        }
        is.close();
    }

    private void initCipher() {
        org.bouncycastle.jce.provider.BouncyCastleProvider provider =
                new org.bouncycastle.jce.provider.BouncyCastleProvider();
        // Registers BouncyCastle so that the "BC" provider name below resolves.
        java.security.Security.addProvider(provider);

        try {
            javax.crypto.spec.SecretKeySpec keySpec = new javax.crypto.spec.SecretKeySpec(key, "AES");

            cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, keySpec,
                    new javax.crypto.spec.IvParameterSpec(iv));
        } catch (Exception e) {
            throw new HlsException(e);
        }
    }

    /**
     * Parses hex into exactly 16 big-endian bytes: shorter input is left-padded with zeros and
     * higher-order bytes beyond 16 are dropped. Example: "1f" gives fifteen zero bytes, then 0x1f.
     */
    private byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[16];
        java.math.BigInteger bi = new java.math.BigInteger(hex, 16);
        java.math.BigInteger mask = new java.math.BigInteger("ff", 16);
        for (int i = 0; i < 16; i++) {
            bytes[15 - i] = bi.shiftRight(i * 8).and(mask).byteValue();
        }
        return bytes;
    }

    public boolean hasKey() {
        return this.key != null;
    }

    // Parses an #EXT-X-KEY tag: the quoted key URI and an optional 0x-prefixed IV, in any order.
    public void parseKeyTag(String keyTag) {
        // METHOD=NONE has no URI: the segments after it are not encrypted.
        if (keyTag.contains("METHOD=NONE")) {
            this.cipher = null;
            return;
        }
        // The URI is the text between the double quotes of the URI attribute.
        String keyUrl = keyTag.split("URI=\"")[1].split("\"")[0];

        if (keyTag.contains("IV=0x")) {
            // Takes the text after "IV=0x" up to the next comma; without an IV attribute the IV is
            // 16 zero bytes.
            this.iv = hexToBytes(keyTag.split("IV=0x")[1].split(",")[0]);
        } else {
            this.iv = new byte[16];
        }

        try {
            // Downloads only when no key was given and the URI differs from the last one, so
            // repeated tags for one key reuse it.
            if (!keyGiven && !keyUrl.equals(this.keyUrl)) {
                if (keyUrl.startsWith("http")) {
                    this.keyUrl = keyUrl;
                } else {
                    // Relative URIs are appended to baseUrl, which baseUrlOf ends with a slash.
                    this.keyUrl = this.baseUrl + keyUrl;
                }
                downloadKey();
            }
        } catch (java.io.IOException e) {
            throw new HlsException(e);
        }

        // The cipher is rebuilt on every key tag, since each tag may carry a new IV.
        this.initCipher();
    }

    public javax.crypto.CipherInputStream wrapStream(java.io.InputStream inputStream) {
        // Must follow parseKeyTag, which is what creates cipher.
        return new javax.crypto.CipherInputStream(inputStream, this.cipher);
    }
}
