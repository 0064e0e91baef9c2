/*
 * Plain data holder of public fields describing one user entry, with no methods. Callers read and
 * write every field directly, and isNull starts as false.
 */
package com.ellenex.ggtalk.adapter;

public class ShowUsers {
    public String name;
    public String imageUrl;
    public String homePage;
    public int freshVisibility;
    public int vipVisibility;
    public int vipFlag;
    public int status;
    public int statusVisibility ;
    public int role;
    public String infoText;
    public int infoType;
    public int infoVisibility;
    public int flower;
    public int infoLeft;
    public int infoTop;  
    public int infoRight;
    public int infoBottom;
    public long m_userid;
    public boolean isNull=false;
    public boolean isAdd;
    public int accountType;
}
