package org.fenvara.telnerio.server;

/**
 * Carries an HTTP status code; TelnerioServlet catches it and answers with sendError using that
 * code.
 */
class HttpErrorException extends RuntimeException
{
    private final int code;

    public HttpErrorException(int code)
    {
        this.code=code;
    }

    public int getCode()
    {
        return code;
    }
}
