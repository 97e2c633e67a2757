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
        // Ordinal 17 is InternetNotAvailable and 33 is NoCourseAccessForUser. Adding, removing or
        // reordering earlier constants moves these labels to other names.
        switch (ordinal()) {
            case 17:
                return "Internet Not Available";
            case 33:
                return "User Has No Course Access";
            default:
                return super.toString();
        }
    }
}
