/*
 * Plain holder for an outgoing email's recipients, body and subject, built empty and filled by
 * setters or all at once through the three-argument constructor.
 */
package com.dravavel.fleettrack.model.entity;

public class Email {
    private String destinatarios;
    private String cuerpoEmail;
    private String subject;

    public Email(){

    }

    /**
     * Argument order is recipients, body, subject; the recipients stay one unparsed string.
     */
    public Email(String destinatarios, String cuerpoEmail, String subject){
        this.destinatarios = destinatarios;
        this.cuerpoEmail = cuerpoEmail;
        this.subject = subject;
    }

    public String getDestinatarios() { return destinatarios; }

    public void setDestinatarios(String value) {
        this.destinatarios = value;
    }


    public String getCuerpoEmail() {
        return cuerpoEmail;
    }

    public void setCuerpoEmail(String cuerpoEmail) {
        this.cuerpoEmail = cuerpoEmail;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
