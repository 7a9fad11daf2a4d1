/*
 * Stand-in for libvpaimedia.so, the native muxer and media processor of the recorder
 * (com.pelvevan.vpailib.mediarecorder.MediaMuxer and MediaProcess), doing the work on Debian's FFmpeg.
 * MediaMuxer writes the H.264 and AAC samples it is given (flag 2: the stream's header, 1: key frame) to a
 * TS, MP4 or FLV (MuxerInit's format 0, 1, 2) at the output path or URL; stream URLs open through FFmpeg's
 * protocols. The container header is written at the first frame, when the headers are known.
 * MediaProcess mode 1 (convert) copies the clip [setOutClip start, end) ms of the input, from the key frame
 * at or before start, to an MP4 with the input's audio, none (setOutAudio false), or the given music file's
 * audio from its start for the clip's length, encoded to AAC; progress goes to nativeCallback(1, percent).
 * Mode 2 (thumbnail) decodes the frame at setThumbnailInfo's time, scaled to setOutResolution's size, and
 * hands it to nativeCallback(2, 0, (h << 16) | w, int[] ARGB). stop() ends a running start(), which then
 * returns -1. com.pelvevan.vpai.VrPlayer.MediaProcess has no callers: it takes settings, start returns -1.
 */
#include <jni.h>
#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libavutil/audio_fifo.h>
#include <libswresample/swresample.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include "frame_at.h"

typedef struct {
	int format, width, height, sample_rate, channels;
	char *output;
	AVFormatContext *oc;
	AVStream *video, *audio;
	int header; /* 1 written, -1 failed */
} Muxer;

static const char *const muxer_formats[] = {"mpegts", "mp4", "flv"};

JNIEXPORT jlong JNICALL Java_com_pelvevan_vpailib_mediarecorder_MediaMuxer_MuxerInit(JNIEnv *env, jobject obj, jint format) {
	Muxer *m = calloc(1, sizeof(Muxer));
	m->format = format;
	return (jlong)(intptr_t)m;
}

JNIEXPORT void JNICALL Java_com_pelvevan_vpailib_mediarecorder_MediaMuxer_MuxerSetOutput(JNIEnv *env, jobject obj, jlong h, jstring output) {
	Muxer *m = (Muxer *)(intptr_t)h;
	if (!m || !output) return;
	const char *s = (*env)->GetStringUTFChars(env, output, NULL);
	free(m->output);
	m->output = strdup(s);
	(*env)->ReleaseStringUTFChars(env, output, s);
}

JNIEXPORT void JNICALL Java_com_pelvevan_vpailib_mediarecorder_MediaMuxer_MuxerConfigVideo(JNIEnv *env, jobject obj, jlong h, jint bitrate, jint w, jint ht, jint fps, jint interval) {
	Muxer *m = (Muxer *)(intptr_t)h;
	m->width = w;
	m->height = ht;
}

JNIEXPORT void JNICALL Java_com_pelvevan_vpailib_mediarecorder_MediaMuxer_MuxerConfigAudio(JNIEnv *env, jobject obj, jlong h, jint bitrate, jint samplerate, jint channel) {
	Muxer *m = (Muxer *)(intptr_t)h;
	m->sample_rate = samplerate;
	m->channels = channel;
}

static AVStream *muxer_stream(AVFormatContext *oc, enum AVMediaType type, enum AVCodecID codec) {
	AVStream *st = avformat_new_stream(oc, NULL);
	st->codecpar->codec_type = type;
	st->codecpar->codec_id = codec;
	st->time_base = (AVRational){1, 1000};
	return st;
}

JNIEXPORT jint JNICALL Java_com_pelvevan_vpailib_mediarecorder_MediaMuxer_MuxerStart(JNIEnv *env, jobject obj, jlong h) {
	Muxer *m = (Muxer *)(intptr_t)h;
	if (!m || !m->output || m->oc || m->format < 0 || m->format > 2) return -1;
	avformat_network_init();
	if (avformat_alloc_output_context2(&m->oc, NULL, muxer_formats[m->format], m->output) < 0) return -1;
	if (m->width > 0) {
		m->video = muxer_stream(m->oc, AVMEDIA_TYPE_VIDEO, AV_CODEC_ID_H264);
		m->video->codecpar->width = m->width;
		m->video->codecpar->height = m->height;
	}
	if (m->sample_rate > 0) {
		m->audio = muxer_stream(m->oc, AVMEDIA_TYPE_AUDIO, AV_CODEC_ID_AAC);
		m->audio->codecpar->sample_rate = m->sample_rate;
		av_channel_layout_default(&m->audio->codecpar->ch_layout, m->channels);
	}
	if (avio_open(&m->oc->pb, m->output, AVIO_FLAG_WRITE) < 0) {
		avformat_free_context(m->oc);
		m->oc = NULL;
		return -1;
	}
	return 0;
}

JNIEXPORT void JNICALL Java_com_pelvevan_vpailib_mediarecorder_MediaMuxer_MuxerStop(JNIEnv *env, jobject obj, jlong h) {
	Muxer *m = (Muxer *)(intptr_t)h;
	if (!m || !m->oc) return;
	if (m->header > 0) av_write_trailer(m->oc);
	avio_closep(&m->oc->pb);
	avformat_free_context(m->oc);
	m->oc = NULL;
	m->video = m->audio = NULL;
}

/* type 1 video, 2 audio; flag 2 header, 1 key frame, 0 other; pts in ms */
JNIEXPORT void JNICALL Java_com_pelvevan_vpailib_mediarecorder_MediaMuxer_MuxerWriteEncodedData(JNIEnv *env, jobject obj, jlong h, jint type, jlong pts, jbyteArray data, jint size, jint flag) {
	Muxer *m = (Muxer *)(intptr_t)h;
	AVStream *st = !m || !m->oc ? NULL : type == 1 ? m->video : m->audio;
	if (!st || !data || m->header < 0) return;
	jsize len = (*env)->GetArrayLength(env, data);
	if (size > len) size = len;
	if (flag == 2) {
		if (m->header) return;
		av_freep(&st->codecpar->extradata);
		st->codecpar->extradata = av_mallocz(size + AV_INPUT_BUFFER_PADDING_SIZE);
		st->codecpar->extradata_size = size;
		(*env)->GetByteArrayRegion(env, data, 0, size, (jbyte *)st->codecpar->extradata);
		return;
	}
	if (!m->header) m->header = avformat_write_header(m->oc, NULL) < 0 ? -1 : 1;
	if (m->header < 0) return;
	AVPacket *pkt = av_packet_alloc();
	if (av_new_packet(pkt, size) == 0) {
		(*env)->GetByteArrayRegion(env, data, 0, size, (jbyte *)pkt->data);
		pkt->stream_index = st->index;
		pkt->pts = pkt->dts = av_rescale_q(pts, (AVRational){1, 1000}, st->time_base);
		if (flag == 1) pkt->flags |= AV_PKT_FLAG_KEY;
		av_interleaved_write_frame(m->oc, pkt);
	}
	av_packet_free(&pkt);
}

JNIEXPORT void JNICALL Java_com_pelvevan_vpailib_mediarecorder_MediaMuxer_MuxerRelease(JNIEnv *env, jobject obj, jlong h) {
	Muxer *m = (Muxer *)(intptr_t)h;
	if (!m) return;
	Java_com_pelvevan_vpailib_mediarecorder_MediaMuxer_MuxerStop(env, obj, h);
	free(m->output);
	free(m);
}

/* MediaProcess keeps its state in a slot whose number (from 1) is in the Java field mMediaProcess. */
typedef struct {
	int mode, start, end, width, height, thumb_time, keep_audio, music_start, music_length;
	char *input, *output, *music;
	volatile int stop;
} Proc;

#define PROCS 16
static Proc *procs[PROCS];
static pthread_mutex_t procs_lock = PTHREAD_MUTEX_INITIALIZER;

static jfieldID proc_field(JNIEnv *env, jobject obj) {
	return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), "mMediaProcess", "I");
}

static Proc *proc(JNIEnv *env, jobject obj) {
	int i = (*env)->GetIntField(env, obj, proc_field(env, obj));
	return i > 0 && i <= PROCS ? procs[i - 1] : NULL;
}

static void set_string(JNIEnv *env, char **to, jstring s) {
	free(*to);
	*to = NULL;
	if (!s) return;
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	*to = strdup(c);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

static void callback(JNIEnv *env, jobject obj, int what, int arg1, int arg2, jobject data) {
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), "nativeCallback", "(IIILjava/lang/Object;)V");
	(*env)->CallVoidMethod(env, obj, m, what, arg1, arg2, data);
}

/* The music's decoder, and the AAC encoder that takes its place as the clip's audio. */
typedef struct {
	AVFormatContext *in;
	AVCodecContext *dec, *enc;
	SwrContext *swr;
	AVAudioFifo *fifo;
	AVStream *out;
	int index;
	int64_t next_pts;
} Music;

static int music_open(Music *mu, const char *file, AVFormatContext *out) {
	if (avformat_open_input(&mu->in, file, NULL, NULL) < 0 || avformat_find_stream_info(mu->in, NULL) < 0) return -1;
	mu->index = av_find_best_stream(mu->in, AVMEDIA_TYPE_AUDIO, -1, -1, NULL, 0);
	if (mu->index < 0) return -1;
	AVCodecParameters *par = mu->in->streams[mu->index]->codecpar;
	mu->dec = avcodec_alloc_context3(avcodec_find_decoder(par->codec_id));
	if (!mu->dec || avcodec_parameters_to_context(mu->dec, par) < 0 || avcodec_open2(mu->dec, NULL, NULL) < 0) return -1;
	if (mu->dec->ch_layout.order == AV_CHANNEL_ORDER_UNSPEC)
		av_channel_layout_default(&mu->dec->ch_layout, mu->dec->ch_layout.nb_channels);
	mu->enc = avcodec_alloc_context3(avcodec_find_encoder(AV_CODEC_ID_AAC));
	mu->enc->sample_fmt = AV_SAMPLE_FMT_FLTP;
	mu->enc->sample_rate = mu->dec->sample_rate;
	av_channel_layout_default(&mu->enc->ch_layout, mu->dec->ch_layout.nb_channels);
	mu->enc->bit_rate = 64000;
	mu->enc->time_base = (AVRational){1, mu->enc->sample_rate};
	if (out->oformat->flags & AVFMT_GLOBALHEADER) mu->enc->flags |= AV_CODEC_FLAG_GLOBAL_HEADER;
	if (avcodec_open2(mu->enc, NULL, NULL) < 0) return -1;
	mu->out = avformat_new_stream(out, NULL);
	avcodec_parameters_from_context(mu->out->codecpar, mu->enc);
	mu->out->time_base = mu->enc->time_base;
	if (swr_alloc_set_opts2(&mu->swr, &mu->enc->ch_layout, mu->enc->sample_fmt, mu->enc->sample_rate,
			&mu->dec->ch_layout, mu->dec->sample_fmt, mu->dec->sample_rate, 0, NULL) < 0 || swr_init(mu->swr) < 0) return -1;
	mu->fifo = av_audio_fifo_alloc(mu->enc->sample_fmt, mu->enc->ch_layout.nb_channels, 1);
	return 0;
}

/* Encodes n samples from the fifo (n 0: flushes the encoder) and writes the packets. */
static void music_encode(Music *mu, AVFormatContext *out, int n) {
	AVFrame *f = NULL;
	if (n > 0) {
		f = av_frame_alloc();
		f->nb_samples = n;
		f->format = mu->enc->sample_fmt;
		f->sample_rate = mu->enc->sample_rate;
		av_channel_layout_copy(&f->ch_layout, &mu->enc->ch_layout);
		av_frame_get_buffer(f, 0);
		av_audio_fifo_read(mu->fifo, (void **)f->data, n);
		f->pts = mu->next_pts;
		mu->next_pts += n;
	}
	avcodec_send_frame(mu->enc, f);
	av_frame_free(&f);
	AVPacket *pkt = av_packet_alloc();
	while (avcodec_receive_packet(mu->enc, pkt) == 0) {
		av_packet_rescale_ts(pkt, mu->enc->time_base, mu->out->time_base);
		pkt->stream_index = mu->out->index;
		av_interleaved_write_frame(out, pkt);
	}
	av_packet_free(&pkt);
}

/* Writes the music's samples [start, start + length) ms as the clip's audio. */
static void music_write(Music *mu, AVFormatContext *out, int64_t start, int64_t length, volatile int *stop) {
	int64_t skip = av_rescale(start, mu->enc->sample_rate, 1000), left = av_rescale(length, mu->enc->sample_rate, 1000);
	int size = mu->enc->frame_size;
	AVPacket *pkt = av_packet_alloc();
	AVFrame *f = av_frame_alloc();
	int eof = 0;
	while (left > 0 && !eof && !*stop) {
		if (av_read_frame(mu->in, pkt) < 0) {
			eof = 1;
			avcodec_send_packet(mu->dec, NULL);
		} else {
			if (pkt->stream_index == mu->index) avcodec_send_packet(mu->dec, pkt);
			av_packet_unref(pkt);
		}
		while (avcodec_receive_frame(mu->dec, f) == 0) {
			uint8_t **buf = NULL;
			int room = swr_get_out_samples(mu->swr, f->nb_samples);
			av_samples_alloc_array_and_samples(&buf, NULL, mu->enc->ch_layout.nb_channels, room, mu->enc->sample_fmt, 0);
			int n = swr_convert(mu->swr, buf, room, (const uint8_t **)f->extended_data, f->nb_samples);
			if (n > 0) av_audio_fifo_write(mu->fifo, (void **)buf, n);
			av_freep(&buf[0]);
			av_freep(&buf);
			int drop = (int)FFMIN(skip, av_audio_fifo_size(mu->fifo));
			av_audio_fifo_drain(mu->fifo, drop);
			skip -= drop;
			while (left > 0 && av_audio_fifo_size(mu->fifo) >= FFMIN(size, left)) {
				int take = (int)FFMIN(size, left);
				music_encode(mu, out, take);
				left -= take;
			}
		}
	}
	if (left > 0 && av_audio_fifo_size(mu->fifo) > 0) music_encode(mu, out, FFMIN(av_audio_fifo_size(mu->fifo), size));
	music_encode(mu, out, 0);
	av_frame_free(&f);
	av_packet_free(&pkt);
}

static void music_close(Music *mu) {
	avformat_close_input(&mu->in);
	avcodec_free_context(&mu->dec);
	avcodec_free_context(&mu->enc);
	swr_free(&mu->swr);
	if (mu->fifo) av_audio_fifo_free(mu->fifo);
}

static AVStream *copy_stream(AVFormatContext *out, AVStream *in) {
	AVStream *st = avformat_new_stream(out, NULL);
	avcodec_parameters_copy(st->codecpar, in->codecpar);
	st->codecpar->codec_tag = 0;
	return st;
}

static int convert(JNIEnv *env, jobject obj, Proc *p) {
	AVFormatContext *in = NULL, *out = NULL;
	AVPacket *pkt = av_packet_alloc();
	Music mu = {0};
	int ret = -1, percent = -1, ai = -1, vi;
	int64_t base = AV_NOPTS_VALUE, end = p->end, last = end; /* last: the clip's end, or the input's when sooner */
	AVStream *vo = NULL, *ao = NULL;
	if (!p->input || !p->output || avformat_open_input(&in, p->input, NULL, NULL) < 0) goto done;
	if (avformat_find_stream_info(in, NULL) < 0) goto done;
	vi = av_find_best_stream(in, AVMEDIA_TYPE_VIDEO, -1, -1, NULL, 0);
	if (p->keep_audio && !p->music) ai = av_find_best_stream(in, AVMEDIA_TYPE_AUDIO, -1, -1, NULL, 0);
	if (vi < 0 || avformat_alloc_output_context2(&out, NULL, "mp4", p->output) < 0) goto done;
	vo = copy_stream(out, in->streams[vi]);
	if (ai >= 0) ao = copy_stream(out, in->streams[ai]);
	if (p->music && music_open(&mu, p->music, out) < 0) goto done;
	if (avio_open(&out->pb, p->output, AVIO_FLAG_WRITE) < 0) goto done;
	if (avformat_write_header(out, NULL) < 0) goto done;
	if (in->duration > 0) last = FFMIN(end, in->duration / 1000);
	av_seek_frame(in, -1, (int64_t)p->start * 1000, AVSEEK_FLAG_BACKWARD);
	while (!p->stop && av_read_frame(in, pkt) >= 0) {
		AVStream *is = in->streams[pkt->stream_index];
		AVStream *os = pkt->stream_index == vi ? vo : pkt->stream_index == ai ? ao : NULL;
		int64_t ms = av_rescale_q(pkt->pts, is->time_base, (AVRational){1, 1000});
		if (os == vo && ms >= end) break;
		if (os == vo && base == AV_NOPTS_VALUE && (pkt->flags & AV_PKT_FLAG_KEY)) base = ms; /* the clip's first frame */
		if (!os || base == AV_NOPTS_VALUE || ms < base || ms >= end) {
			av_packet_unref(pkt);
			continue;
		}
		if (os == vo && last > p->start && (ms - p->start) * 100 / (last - p->start) > percent) {
			percent = (int)FFMAX(0, (ms - p->start) * 100 / (last - p->start));
			callback(env, obj, 1, percent, 0, NULL);
		}
		int64_t shift = av_rescale_q(base, (AVRational){1, 1000}, is->time_base);
		pkt->pts -= shift;
		pkt->dts -= shift;
		av_packet_rescale_ts(pkt, is->time_base, os->time_base);
		pkt->stream_index = os->index;
		pkt->pos = -1;
		av_interleaved_write_frame(out, pkt);
	}
	if (base != AV_NOPTS_VALUE && mu.enc) music_write(&mu, out, p->music_start, FFMIN(p->music_length, last - base), &p->stop);
	if (av_write_trailer(out) == 0 && base != AV_NOPTS_VALUE && !p->stop) ret = 0;
	if (ret == 0) callback(env, obj, 1, 100, 0, NULL);
done:
	music_close(&mu);
	if (out) avio_closep(&out->pb);
	avformat_free_context(out);
	avformat_close_input(&in);
	av_packet_free(&pkt);
	return ret;
}

static int thumbnail(JNIEnv *env, jobject obj, Proc *p) {
	int w, h;
	uint32_t *argb = p->input ? frame_at(p->input, p->thumb_time, p->width, p->height, 0, &w, &h) : NULL;
	if (!argb) return -1;
	jintArray pixels = (*env)->NewIntArray(env, w * h);
	(*env)->SetIntArrayRegion(env, pixels, 0, w * h, (const jint *)argb);
	free(argb);
	callback(env, obj, 2, 0, (h << 16) | w, pixels);
	return 0;
}

JNIEXPORT void JNICALL Java_com_pelvevan_vpailib_mediarecorder_MediaProcess_create(JNIEnv *env, jobject obj, jint mode) {
	pthread_mutex_lock(&procs_lock);
	for (int i = 0; i < PROCS; i++) {
		if (!procs[i]) {
			procs[i] = calloc(1, sizeof(Proc));
			procs[i]->mode = mode;
			procs[i]->end = 0x7fffffff;
			procs[i]->keep_audio = 1;
			(*env)->SetIntField(env, obj, proc_field(env, obj), i + 1);
			break;
		}
	}
	pthread_mutex_unlock(&procs_lock);
}

JNIEXPORT jint JNICALL Java_com_pelvevan_vpailib_mediarecorder_MediaProcess_setInputFile(JNIEnv *env, jobject obj, jstring f) {
	Proc *p = proc(env, obj);
	if (!p) return -1;
	set_string(env, &p->input, f);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_pelvevan_vpailib_mediarecorder_MediaProcess_setOutFile(JNIEnv *env, jobject obj, jstring f) {
	Proc *p = proc(env, obj);
	if (!p) return -1;
	set_string(env, &p->output, f);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_pelvevan_vpailib_mediarecorder_MediaProcess_setOutClip(JNIEnv *env, jobject obj, jint start, jint end) {
	Proc *p = proc(env, obj);
	if (!p) return -1;
	p->start = start;
	p->end = end;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_pelvevan_vpailib_mediarecorder_MediaProcess_setOutResolution(JNIEnv *env, jobject obj, jint w, jint h) {
	Proc *p = proc(env, obj);
	if (!p) return -1;
	p->width = w;
	p->height = h;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_pelvevan_vpailib_mediarecorder_MediaProcess_setThumbnailInfo(JNIEnv *env, jobject obj, jint time, jint interval) {
	Proc *p = proc(env, obj);
	if (!p) return -1;
	p->thumb_time = time;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_pelvevan_vpailib_mediarecorder_MediaProcess_setOutAudio(JNIEnv *env, jobject obj, jboolean keep, jstring music, jint start, jint length) {
	Proc *p = proc(env, obj);
	if (!p) return -1;
	p->keep_audio = keep;
	set_string(env, &p->music, music);
	p->music_start = start;
	p->music_length = length;
	return 0;
}

JNIEXPORT jint JNICALL Java_com_pelvevan_vpailib_mediarecorder_MediaProcess_start(JNIEnv *env, jobject obj) {
	Proc *p = proc(env, obj);
	if (!p) return -1;
	p->stop = 0;
	return p->mode == 1 ? convert(env, obj, p) : p->mode == 2 ? thumbnail(env, obj, p) : -1;
}

JNIEXPORT jint JNICALL Java_com_pelvevan_vpailib_mediarecorder_MediaProcess_stop(JNIEnv *env, jobject obj) {
	pthread_mutex_lock(&procs_lock);
	Proc *p = proc(env, obj);
	if (p) p->stop = 1;
	pthread_mutex_unlock(&procs_lock);
	return 0;
}

JNIEXPORT void JNICALL Java_com_pelvevan_vpailib_mediarecorder_MediaProcess_destroy(JNIEnv *env, jobject obj) {
	pthread_mutex_lock(&procs_lock);
	Proc *p = proc(env, obj);
	if (p) {
		procs[(*env)->GetIntField(env, obj, proc_field(env, obj)) - 1] = NULL;
		(*env)->SetIntField(env, obj, proc_field(env, obj), 0);
		free(p->input);
		free(p->output);
		free(p->music);
		free(p);
	}
	pthread_mutex_unlock(&procs_lock);
}

JNIEXPORT jint JNICALL Java_com_pelvevan_vpailib_mediarecorder_MediaProcess_writeInput(JNIEnv *env, jobject obj, jbyteArray d, jint len, jint flag) { return -1; }

/* com.pelvevan.vpai.VrPlayer.MediaProcess: no callers. */
#define VR_MEDIA_PROCESS(P) \
JNIEXPORT void JNICALL Java_##P##_MediaProcess_create(JNIEnv *env, jobject obj, jint sync) {} \
JNIEXPORT jint JNICALL Java_##P##_MediaProcess_setInputFile(JNIEnv *env, jobject obj, jstring f) { return 0; } \
JNIEXPORT jint JNICALL Java_##P##_MediaProcess_setOutFile(JNIEnv *env, jobject obj, jstring f) { return 0; } \
JNIEXPORT jint JNICALL Java_##P##_MediaProcess_setOutClip(JNIEnv *env, jobject obj, jint a, jint b) { return 0; } \
JNIEXPORT jint JNICALL Java_##P##_MediaProcess_setOutResolution(JNIEnv *env, jobject obj, jint w, jint h) { return 0; } \
JNIEXPORT jint JNICALL Java_##P##_MediaProcess_setThumbnailInfo(JNIEnv *env, jobject obj, jint a, jint b) { return 0; } \
JNIEXPORT jint JNICALL Java_##P##_MediaProcess_setOutAudio(JNIEnv *env, jobject obj, jboolean on, jstring f, jint a, jint b) { return 0; } \
JNIEXPORT jint JNICALL Java_##P##_MediaProcess_start(JNIEnv *env, jobject obj) { return -1; } \
JNIEXPORT jint JNICALL Java_##P##_MediaProcess_stop(JNIEnv *env, jobject obj) { return 0; } \
JNIEXPORT void JNICALL Java_##P##_MediaProcess_destroy(JNIEnv *env, jobject obj) {} \
JNIEXPORT jint JNICALL Java_##P##_MediaProcess_writeInput(JNIEnv *env, jobject obj, jbyteArray d, jint len, jint flag) { return -1; }

VR_MEDIA_PROCESS(com_pelvevan_vpai_VrPlayer)
