/*
 * Holds a numeric code with a message and a sub-message. Either the no-argument constructor plus
 * setters or the three-argument constructor fills it, and the getters return the stored values
 * unchanged.
 */
package com.galrenor.menatracks.bean;

public class ACK
{
    private int Code;
    private String Message;
    private String SubMessage;

    /**
     * Leaves Code at 0 and both messages null until the setters run.
     */
    public ACK()
    {
    }

    public ACK(int code, String message, String subMessage)
    {
        Code = code;
        Message = message;
        SubMessage = subMessage;
    }

    public int getCode()
    {
        return Code;
    }

    public String getMessage()
    {
        return Message;
    }

    public String getSubMessage()
    {
        return SubMessage;
    }

    public void setCode(int code)
    {
        Code = code;
    }

    public void setMessage(String message)
    {
        Message = message;
    }

    public void setSubMessage(String subMessage)
    {
        SubMessage = subMessage;
    }
}
