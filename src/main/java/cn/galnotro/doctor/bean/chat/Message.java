/*
 * Models a chat message body as four public fields: an attribute map, a type code, text and an
 * attached Lcfile. Each field has a getter and setter whose Jackson @JsonProperty names keep the
 * leading underscore, so the JSON keys match the field names exactly.
 */
package cn.galnotro.doctor.bean.chat;

import java.util.Map;

import org.codehaus.jackson.annotate.JsonProperty;

public class Message {
    /**
     * When Jackson reads JSON into Map<String, Object>, the values become whatever the JSON holds:
     * nested maps, lists, strings, numbers or booleans.
     */
    public Map<String, Object> _lcattrs;
    public int _lctype;
    public String _lctext;
    /**
     * Jackson deserializes this nested object with Lcfile's no-argument constructor and its
     * setters.
     */
    public Lcfile _lcfile;

    
    @JsonProperty("_lcattrs")
    public Map<String, Object> get_lcattrs() {
		return _lcattrs;
	}
    @JsonProperty("_lcattrs")
	public void set_lcattrs(Map<String, Object> _lcattrs) {
		this._lcattrs = _lcattrs;
	}

	public Message(){
    }
    public Message(String jsonStr){

    }

    @JsonProperty("_lctype")
    public int get_lctype() {
        return _lctype;
    }
    @JsonProperty("_lctype")
    public void set_lctype(int _lctype) {
        this._lctype = _lctype;
    }
    @JsonProperty("_lctext")
    public String get_lctext() {
        return _lctext;
    }
    @JsonProperty("_lctext")
    public void set_lctext(String _lctext) {
        this._lctext = _lctext;
    }
    @JsonProperty("_lcfile")
    public Lcfile get_lcfile() {
        return _lcfile;
    }
    @JsonProperty("_lcfile")
    public void set_lcfile(Lcfile _lcfile) {
        this._lcfile = _lcfile;
    }
}
