/*
 * Status values carried by ServiceResult. MoodleClient produces Successful, NoToken, UserIdNull,
 * IOException, EmptyResponse, JSONException and the codes checkResponse derives from server error
 * replies. toString gives spaced labels for two constants and the plain constant name for all
 * others.
 */
package app.moodle;

public enum ResultCode {
    CookieEmpty,
    ServerError,
    Other,
    UnsupportedEncodingException,
    ClientProtocolException,
    IOException,
    ParserConfigurationException,
    SAXException, Successful, LoginExpired, NoLoginData, WrongLoginData, URISyntaxException,
    ConnectionRefused, ConnectionTimeOut, UnknownHostException, UserIdNull, InternetNotAvailable,
    DataLocal, NoToken, JSONException, UserNameNotFound, WebServicesDisabled, InvalidParameter,
    UsernameMissing, AccessException, EmptyResponse, InvalidToken,
    MoodleException, SQLException, NoCookie, IncompleteResponse, ErrorConnect, NoCourseAccessForUser,
    NOACTIVEUSERID;

    @Override
    public final String toString() {
        switch (this) {
            case InternetNotAvailable:
                return "Internet Not Available";
            case NoCourseAccessForUser:
                return "User Has No Course Access";
            default:
                return super.toString();
        }
    }
}
