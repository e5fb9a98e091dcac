/*
 * Holds one concurrent request's id, phase code, status code, completion code, completion text and
 * description, all fixed by the constructor and exposed through getters. The constants give the
 * single-letter phase and status codes to compare with getPhaseCode() and getStatusCode().
 * getDebugData() joins every field into one line for logging.
 */
package oracle.wh.runtime.platform.adapter.apps_cm.fnd;

public class SubmittedRequest {
    
    /**
     * Phase and status codes are separate sets, so the same letter can mean different things: "C"
     * appears both as a completed phase and as a normal completion status.
     */
    public static final String PHASE_CODE_COMPLETED = "C";
    public static final String PHASE_CODE_RUNNING = "R";
    public static final String PHASE_CODE_PENDING = "P";
    public static final String PHASE_CODE_INACTIVE = "I";
    
    public static final String STATUS_CODE_COMPLETED_NORMAL = "C";    
    public static final String STATUS_CODE_COMPLETED_ERROR = "E";
    public static final String STATUS_CODE_COMPLETED_WARNING = "G";
    public static final String STATUS_CODE_COMPLETED_CANCELLED = "D";
    public static final String STATUS_CODE_COMPLETED_TERMINATED = "X";
    
    /**
     * The -1 is always replaced by the constructor argument.
     */
    private long m_requestId = -1;
    private String m_phaseCode = null;
    private String m_statusCode = null;
    private String m_completionCode = null;
    private String m_completionText = null;
    private String m_description = null;
    
    public SubmittedRequest(long requestId, String phaseCode, String statusCode, String completionCode, String completionText, String description) {
        m_requestId = requestId;
        m_phaseCode = phaseCode;
        m_statusCode = statusCode;
        m_completionCode = completionCode;
        m_completionText = completionText;
        m_description = description;
    }
    
    /**
     * Compares only phase and status codes and ignores the request id and the other fields, so two
     * different requests both in phase "C" and status "C" count as equal. Because it takes a
     * SubmittedRequest, it overloads rather than overrides Object.equals, and calls through an
     * Object reference still compare identity. A null test or null codes throw
     * NullPointerException.
     */
    public boolean equals (SubmittedRequest test) {
        if (test.m_phaseCode.compareTo(this.m_phaseCode) == 0 && test.m_statusCode.compareTo(this.m_statusCode) == 0){
            return true;
        }
        return false;
    }

    public long getRequestId() {
        return m_requestId;
    }

    public String getPhaseCode() {
        return m_phaseCode;
    }    
    
    public String getStatusCode(){
        return m_statusCode;
    }

    public String getCompletionCode() {
        return m_completionCode;
    }

    public String getCompletionText() {
        return m_completionText;
    }
    
    /**
     * The description appears before the completion fields, and null fields print as "null".
     */
    public String getDebugData(){
        return new StringBuffer().append("requestId:").append(m_requestId)
                                 .append(" phaseCode= ").append(m_phaseCode)
                                 .append(" statusCode= ").append(m_statusCode)
                                 .append(" description= ").append(m_description)
                                 .append(" completionCode= ").append(m_completionCode)
                                 .append(" completionText= ").append(m_completionText).toString();
    }
}
