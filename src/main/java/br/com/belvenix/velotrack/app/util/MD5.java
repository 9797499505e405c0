package br.com.belvenix.velotrack.app.util;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * MD5 do texto (UTF-8) em hexadecimal minúsculo, como BigInteger o escreve: zeros à esquerda
     * somem, então o resultado pode ter menos de 32 dígitos.
     */
    public static String parse(String texto) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(texto.getBytes(Charset.forName("UTF-8")));
            return new BigInteger(1, digest).toString(16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
