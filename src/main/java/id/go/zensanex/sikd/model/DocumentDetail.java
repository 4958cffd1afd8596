package id.go.zensanex.sikd.model;

/**
 * One letter as the server holds it. IdParentDoc names this copy of the letter; the copies made
 * when a letter goes to several roles share IdDocDetail. StatusAlur is the step of its route.
 */
public class DocumentDetail {
    public String IdDocDetail;
    public String IdParentDoc;
    public String AsalDoc;
    public String IsiDoc;
    public String KeteranganDoc;
    public String NomorDoc;
    public String SifatDoc;
    public String TglDoc;
    public String TglTerimaDoc;
    public String TipeDoc;
    public int NoBagianDoc;
    public int NoIndexDoc;
    public int StatusAlur;
}
