/*
 * Describes a file attached to a chat message: a url, a push flag and an optional local path,
 * filled by one of four constructors or by the setters.
 */
package cn.galnotro.doctor.bean.chat;

public class Lcfile {
    public String url;
    /**
     * This is a boxed Boolean that starts as false. setPush(null) can store null, which the
     * constructors taking a primitive boolean cannot.
     */
    public Boolean push = false;
    /**
     * Stays null unless the three-argument constructor or setLocal supplies a value.
     */
    public String local = null;

    public Lcfile() {
    }

    public Lcfile(String _url) {
        url = _url;
    }
    public Lcfile(String _url,boolean _push) {
        url = _url;
        push = _push;
    }
    public Lcfile(String _url,boolean _push,String _local) {
        url = _url;
        push = _push;
        local = _local;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String _local) {
        local = _local;
    }

    public void setPush(Boolean _push) {
        push = _push;
    }

    public Boolean getPush() {
        return push;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
