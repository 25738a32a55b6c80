package obdaria.idcardwallet.gsdatum;

/**
 * The value is static and lasts until it is overwritten or the process ends.
 */
public class ImageData {

    /*
    Image bytes shown and shared by the share screen
     */
    public static byte[] imageBytes;
}
