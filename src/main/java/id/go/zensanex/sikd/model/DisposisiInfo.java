package id.go.zensanex.sikd.model;

/**
 * One disposition: a letter sent from one role to another, with the sender's signature (Base64
 * JPEG) and instruction. Status 1 marks it as handled.
 */
public class DisposisiInfo {
    public String IdDisposisi;
    public String IdParentDoc;
    public String IdDocDetail;
    public String AsalDisposisi;
    public String TujuanDisposisi;
    public String SignerUser;
    public String SignerImage;
    public String SignerDate;
    public String Instruksi;
    public String LevelDisposisi;
    public int Status;
    public int Flag;
}
