/*
 * Product record filled by Gson from the JSON keys named in the annotations, holding names in
 * three languages, a code, a display code and a prosticksCode value; the no-argument constructor
 * lets Gson create an instance before it fills the fields.
 */
package quote.fields;

import com.google.gson.annotations.SerializedName;

public class ProductCodeInfo {

    @SerializedName("tcname")
    private String tcName;
    @SerializedName("scname")
    private String scName;
    @SerializedName("enname")
    private String enName;
    @SerializedName("code")
    private String code;
    @SerializedName("displayCode")
    private String displayCode;
    @SerializedName("prosticksCode")
    private String prosticksCode;

    public ProductCodeInfo(String tcName, String scName, String enName, String code, String displayCode, String prosticksCode) {
        this.tcName = tcName;
        this.scName = scName;
        this.enName = enName;
        this.code = code;
        this.displayCode = displayCode;
        this.prosticksCode = prosticksCode;
    }

    public ProductCodeInfo() {
    }
}
