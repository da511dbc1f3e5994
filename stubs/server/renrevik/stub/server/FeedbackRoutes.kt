package renrevik.stub.server

import renrevik.common.basic.protocol.feedback.FeedbackReply
import renrevik.common.basic.protocol.feedback.FeedbackRequest
import renrevik.common.basic.protocol.feedback.ReportReply
import renrevik.common.basic.protocol.feedback.ReportRequest

/**
 * "/feedback" and "/report": keeps what arrives in the server's lists, numbering each entry; blank
 * text is refused.
 */
internal fun StubServer.addFeedbackRoutes() {
    route<FeedbackRequest?, FeedbackReply>("/feedback") {
        if (it == null || it.content.isBlank()) throw StubServer.Refused("反馈内容不能为空")
        feedbacks += it
        FeedbackReply(feedbacks.size)
    }
    route<ReportRequest?, ReportReply>("/report") {
        if (it == null || it.reason.isBlank()) throw StubServer.Refused("请选择举报原因")
        reports += it
        ReportReply(reports.size)
    }
}
