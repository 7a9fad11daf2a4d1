/*
 * Part of the native stand-ins vpaimedia.c and EZMediaUtils.c (not a library of its own): decodes the
 * video frame at a time with Debian's FFmpeg and scales it to Java's int ARGB pixels.
 */
#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libswscale/swscale.h>
#include <stdint.h>

/* The frame at or after ms (the last one when the video ends before), scaled to w x h, or within that box
 * keeping its shape when fit is set (0 x 0: its own size). Returns malloc'd pixels and their size, or NULL. */
static uint32_t *frame_at(const char *file, int64_t ms, int w, int h, int fit, int *ow, int *oh) {
	AVFormatContext *in = NULL;
	AVCodecContext *dec = NULL;
	AVPacket *pkt = av_packet_alloc();
	AVFrame *next = av_frame_alloc(), *frame = av_frame_alloc();
	uint32_t *argb = NULL;
	int got = 0, vi;
	if (avformat_open_input(&in, file, NULL, NULL) < 0) goto done;
	if (avformat_find_stream_info(in, NULL) < 0) goto done;
	vi = av_find_best_stream(in, AVMEDIA_TYPE_VIDEO, -1, -1, NULL, 0);
	if (vi < 0) goto done;
	AVStream *st = in->streams[vi];
	dec = avcodec_alloc_context3(avcodec_find_decoder(st->codecpar->codec_id));
	if (!dec || avcodec_parameters_to_context(dec, st->codecpar) < 0 || avcodec_open2(dec, NULL, NULL) < 0) goto done;
	int64_t target = av_rescale_q(ms, (AVRational){1, 1000}, st->time_base);
	av_seek_frame(in, vi, target, AVSEEK_FLAG_BACKWARD);
	int eof = 0;
	while (!eof) {
		if (av_read_frame(in, pkt) < 0) {
			eof = 1;
			avcodec_send_packet(dec, NULL);
		} else if (pkt->stream_index != vi) {
			av_packet_unref(pkt);
			continue;
		} else {
			avcodec_send_packet(dec, pkt);
			av_packet_unref(pkt);
		}
		while (avcodec_receive_frame(dec, next) == 0) {
			av_frame_unref(frame);
			av_frame_move_ref(frame, next);
			got = 1;
			if (frame->best_effort_timestamp >= target) goto decoded;
		}
	}
decoded:
	if (!got) goto done;
	if (w <= 0 || h <= 0) {
		w = frame->width;
		h = frame->height;
	} else if (fit) {
		double s = FFMIN((double)w / frame->width, (double)h / frame->height);
		w = FFMAX(1, (int)(frame->width * s + 0.5));
		h = FFMAX(1, (int)(frame->height * s + 0.5));
	}
	struct SwsContext *sws = sws_getContext(frame->width, frame->height, frame->format, w, h, AV_PIX_FMT_RGB32,
			SWS_BILINEAR, NULL, NULL, NULL);
	argb = sws ? malloc((size_t)w * h * 4) : NULL;
	if (argb) {
		/* AV_PIX_FMT_RGB32 is 0xAARRGGBB in native-endian 32-bit words, as Java's ARGB ints. */
		uint8_t *dst[4] = {(uint8_t *)argb};
		int stride[4] = {w * 4};
		sws_scale(sws, (const uint8_t *const *)frame->data, frame->linesize, 0, frame->height, dst, stride);
		*ow = w;
		*oh = h;
	}
	sws_freeContext(sws);
done:
	av_frame_free(&next);
	av_frame_free(&frame);
	av_packet_free(&pkt);
	avcodec_free_context(&dec);
	avformat_close_input(&in);
	return argb;
}
